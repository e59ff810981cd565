package unnamed;

/** Order in which queued image loads run. */
public enum QueueProcessingType {
    LIFO
}

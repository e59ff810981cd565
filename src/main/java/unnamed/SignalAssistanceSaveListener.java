package unnamed;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import zw.co.econet.wifizone.ui.SetSignalAssistance;

public class SignalAssistanceSaveListener implements View.OnClickListener {
  final SetSignalAssistance assistance;

  public SignalAssistanceSaveListener(final SetSignalAssistance assistance) {
    this.assistance = assistance;
  }

  @Override
  public void onClick(final View v) {
    // On save, the current level is stored under "REQUIREDSIGNALLEVEL", then RESULT_OK goes back to the
    // caller with an empty intent.
    SetSignalAssistance.getSettings(assistance).put("REQUIREDSIGNALLEVEL",
        SetSignalAssistance.getLevel(assistance));
    assistance.setResult(Activity.RESULT_OK, new Intent());
    assistance.finish();
  }
}

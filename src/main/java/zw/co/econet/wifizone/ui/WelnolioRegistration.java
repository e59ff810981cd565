/*
 * Collects a new subscriber's details and takes them through a chain of asynchronous server calls
 * that ends on the dashboard. Each call goes out through ServerRequestTask with a request code,
 * and onServerResponse branches on that code to start the next step. Code 8 (geocoding) leads to
 * GCM device registration, which sends code 1 (registerUserProfile); a successful code 1 sends
 * code 3 (syncLocation), whose handler calls redirectAfterSetup, and that either opens the
 * dashboard or first fetches Wi-Fi profiles under code 11. Codes 14 and 15 handle the OTP send and
 * verify replies, and a verified OTP also sends code 1. The static accessors at the end give
 * outside listener and runnable classes access to the form views, progress dialog, preferences and
 * shared subscriber data.
 */
package zw.co.econet.wifizone.ui;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.InputType;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.welnolio.easyconnect.EliteConnect;
import com.welnolio.easyconnect.database.pojo.PojoConfigModelResponse;
import com.welnolio.easyconnect.database.pojo.PojoLocation;
import com.welnolio.easyconnect.database.pojo.PojoServiceResponseLocation;
import com.welnolio.easyconnect.database.pojo.PojoServiceResponseSendOTP;
import com.welnolio.easyconnect.database.pojo.PojoServiceResponseVerifyOTP;
import com.welnolio.easyconnect.database.pojo.PojoServiceResponseWiFiData;
import com.welnolio.easyconnect.database.pojo.PojoSubscriberData;
import com.welnolio.easyconnect.database.pojo.PojoWiFiConnections;
import com.welnolio.easyconnect.database.pojo.PojoWiFiProfiles;
import com.welnolio.easyconnect.services.SyncDataService;
import com.elitecorelib.core.EliteSession;
import com.google.android.gcm.GCMRegistrar;

import org.json.JSONObject;

import unnamed.AppDatabase;
import unnamed.WifiProfileManager;
import unnamed.AppUtils;
import unnamed.IntentFactory;
import unnamed.ProfileRegistrar;
import unnamed.AppConfig;
import unnamed.RegistrationCallback;
import unnamed.ServerRequestTask;
import unnamed.PreferenceStore;
import unnamed.JsonMapper;
import unnamed.RegistrationSubmitClickListener;
import unnamed.GcmMessageReceiver;
import unnamed.MaleGenderClickListener;
import unnamed.FemaleGenderClickListener;
import unnamed.OtpConfirmClickListener;
import unnamed.OtpCancelClickListener;
import unnamed.LocationTimeRunnable;
import unnamed.LocationOnceRunnable;
import unnamed.DatePickerFragment;
import unnamed.LoginStateManager;
import unnamed.ServerResponseListener;

import zw.co.econet.wifizone.R;

public class WelnolioRegistration extends FragmentActivity implements
        ServerResponseListener,RegistrationCallback, View.OnClickListener {

	private Button btnSubmit;
	private EditText edFName;
	private EditText edLName;
	private EditText edUserName;
	private TextView tvGender;
	private TextView tvMobileNo;
	private ProgressDialog pd;
	private TextView tvDate;

	/**
	 * Device registration id. Each registerDeviceForGcm call resets it to empty, then fills it
	 * from the stored deviceId or from GCMRegistrar.
	 */
	private String regID;

	private boolean termsAccepted = true;
	/**
	 * Read once when the activity is constructed. All reads and writes of keys such as deviceId,
	 * userIdentity, wifiSetting and MOBILE_NUMBER go through this store.
	 */
	private PreferenceStore preferences = AppConfig.getInstance().getPreferences();
	private String responseBody = "";
	
	
	/**
	 * Subscriber record shared across the whole flow. onCreate creates it empty, and
	 * setSubscriberData can replace it. registerDeviceForGcm fills it, it is sent as JSON under
	 * code 1, and it is inserted into the local database on success. The code 3 handler redirects
	 * only while it is non-null.
	 */
	private PojoSubscriberData mPojoSubscriberData;

    //Broadcast Receiver Used To Get GCM Messages
	private final BroadcastReceiver mHandleMessageBroadcastReceiver = new GcmMessageReceiver(this);
	// registered once, on the first attempt, and unregistered in onDestroy
	private boolean receiverRegistered;
	
	//**************************** GCM  ********************************************************//
			// GCM Code
			private final static String SERVER_URL = "SERVER_URL";
			private final static String SENDER_ID = "SENDER_ID";

				/**
				 * Finds a device id and, once one exists, sends the subscriber profile for
				 * registration. The stored deviceId preference wins, then GCMRegistrar's saved id.
				 * With neither, it marks Gcmcall_Registrationscreen and asks GCM to register with
				 * the stored sender id, and this call sends no registerUserProfile request.
				 */
				private void registerDeviceForGcm() {
				
				EliteSession.eLog.debug("WelnolioRegistration", "getDeviceGCMRegistrationID Invoked");
				
				checkNotNull("http://203.0.113.10:9080/gcm-server/register", SERVER_URL);
				// Throws NullPointerException with the localized error_config message when the
				// GOOGLE_SENDER_ID preference is absent. This stops the method before any GCM call
				// is made.
				checkNotNull(
								preferences.getString("GOOGLE_SENDER_ID"),
								SENDER_ID);
				
				// Make sure the device has the proper dependencies.
				GCMRegistrar.checkDevice(EliteConnect.getInstance().getContext());
				
				// Like checkDevice above, checkManifest throws instead of returning a flag, so an
				// unsupported device or manifest ends the method with an exception to the caller.
				GCMRegistrar.checkManifest(EliteConnect.getInstance().getContext());
				
				// The flag keeps a repeated attempt from registering the same receiver twice, and
				// onDestroy reads it to unregister exactly once.
				if (!receiverRegistered)
					EliteConnect.getInstance().getContext().registerReceiver(mHandleMessageBroadcastReceiver,
												new IntentFilter("com.welnolio.easyconnect.gcm.DISPLAY_MESSAGE"));
				receiverRegistered = true;
				regID = "";
				EliteSession.eLog.debug("WelnolioRegistration",
								"getDeviceGCMRegistrationID getting Registration id, regId ="
												+ regID);
				// A null or empty deviceId preference leaves regID empty, so the lookup falls
				// through to GCMRegistrar below.
				if (regID.compareTo("") == 0
									&& preferences.getString("deviceId") != null) { 
						if (preferences.getString("deviceId").compareTo("") != 0) {
								regID = preferences.getString("deviceId");
						}
												
				}
				
				if (regID.equals(""))
								regID = GCMRegistrar.getRegistrationId(EliteConnect
												.getInstance().getContext());
				
				if (regID.equals("")) {
							
								EliteSession.eLog.debug("WelnolioRegistration",
											"getDeviceGCMRegistrationID GCM registering for regId ");
											preferences.putString("Gcmcall_Registrationscreen", "Gcmcall_Registrationscreen");
							GCMRegistrar.register(EliteConnect.getInstance()
												.getContext(), 
												preferences.getString("GOOGLE_SENDER_ID"));
						
				} else {
					
								EliteSession.eLog.debug("WelnolioRegistration",
												"getDeviceGCMRegistrationID Doing User Registration in Background");
								
								// Storing the id means a later attempt takes the deviceId branch
								// above and skips GCM registration.
								preferences.putString("deviceId",regID);//store deviceid
								
								// AppUtils fills the subscriber data first and LoginStateManager
								// updates it second, before it is serialized. Each call returns
								// the object that replaces the field.
								mPojoSubscriberData = AppUtils.prepareSubscriberData(mPojoSubscriberData);
								mPojoSubscriberData = LoginStateManager.getInstance().updateSubscriberData(mPojoSubscriberData);
								
								try {
				                    JsonMapper mapper = new JsonMapper();
				                    // Request code 1 routes the reply to the registration branch
				                    // of onServerResponse. If building or starting the request
				                    // throws, the exception is only printed and the chain stops
				                    // here.
				                    new ServerRequestTask(WelnolioRegistration.this, 1)
				                            .execute(
				                                    mapper.toJson(mPojoSubscriberData),
				                                    AppConfig.getServerConfig().getSERVERHOSTMONETIZATION() + "registerUserProfile");
				                } catch (Exception e) {
				                    e.printStackTrace();
				                }
				}
			}

			// throws if a required configuration value is missing
			private void checkNotNull(Object reference, String name) {
							if (reference == null) {
											// The message is error_config with the setting's name
											// filled in, for example SENDER_ID.
											throw new NullPointerException(
															EliteConnect
																			.getInstance()
																			.getContext()
																			.getString(
																							R.string.error_config,
																							name));
							}
			}

			//**************************** End GCM Part ***************************************************//


	private void showRegistrationError() {
				// This is the shared failure path: a short unknown-error toast, then the progress
				// dialog is closed if one exists.
				Toast.makeText(EliteConnect.getInstance().getContext(), 
						getResources().getString(R.string.login_unknown_error), 
						Toast.LENGTH_SHORT).show();
					if (pd != null) {
						AppUtils.dismissDialog(pd);					
					}
			}

	@Override
	public void onServerResponse(String mResponse, int requestCode) {

		// Code 14 is the reply to the OTP send request. An empty reply does nothing at all, and
		// the progress dialog stays as it is.
		if(requestCode==14)
		{
			if (mResponse.compareTo("") != 0) {
				JsonMapper mapper=new JsonMapper();
				try {
					PojoServiceResponseSendOTP pojoServiceResponseSendOTP=
					mapper.fromJson(mResponse, PojoServiceResponseSendOTP.class);
					
					// Response code 1 opens the OTP entry dialog. The confirm listener gets the
					// parsed reply, the input field and the dialog; the cancel listener gets only
					// the dialog. Any other code just closes the progress dialog, with no message.
					if(pojoServiceResponseSendOTP.getResponseCode()==1)
					{
					
						final Dialog dialogOTP = new Dialog(WelnolioRegistration.this);
						dialogOTP.requestWindowFeature(Window.FEATURE_NO_TITLE);
						dialogOTP.setContentView(R.layout.dialog_otp);
						// Because the dialog is not cancelable, the back key and outside taps do
						// not dismiss it.
						dialogOTP.setCancelable(false);
						
						final EditText etDialogOTP=dialogOTP.findViewById(R.id.et_Dialog_userotp);
						etDialogOTP.setInputType(InputType.TYPE_CLASS_TEXT);
						// The user types the code from the SMS; it is not taken from the reply
						TextView tvMsg=dialogOTP.findViewById(R.id.OTP_Msg);
						tvMsg.setText(getResources().getString(R.string.RegisterOTP));
						
						Button okButton=dialogOTP.findViewById(R.id.btn_Dialog_ok);
						okButton.setOnClickListener(new OtpConfirmClickListener(this, pojoServiceResponseSendOTP, etDialogOTP, dialogOTP));
						
						Button cancelButton=dialogOTP.findViewById(R.id.btn_Dialog_cancel);
						cancelButton.setOnClickListener(new OtpCancelClickListener(this, dialogOTP));
						dialogOTP.show();
						
						if (pd != null) {
							AppUtils.dismissDialog(pd);					
						}
					}
					else
					{
						//cannot send OTP
						if (pd != null) {
							AppUtils.dismissDialog(pd);					
						}
					}
				} catch (Exception e) {
					
					if (pd != null) {
						AppUtils.dismissDialog(pd);					
					}
					e.printStackTrace();
				}
				
			}
		}
		else if(requestCode==15)
		{
			// Code 15 is the reply to OTP verification.
			if (mResponse.compareTo("") != 0) {
				EliteSession.eLog.debug("WelnolioRegistration", mResponse);
				JsonMapper mapper=new JsonMapper();
				try {
					PojoServiceResponseVerifyOTP pojoServiceResponseVerifyOTP=
					mapper.fromJson(mResponse, PojoServiceResponseVerifyOTP.class);
					
					// On success the current subscriber data goes to registerUserProfile under
					// code 1, the same branch the GCM path uses. The progress dialog is not closed
					// here, so it stays up for that request. On failure the user gets an OTP
					// failure toast.
					if(pojoServiceResponseVerifyOTP.getResponseCode()==1)
					{
						// verified OTP success
						
						ProfileRegistrar mProfileRegistrar;
                        mProfileRegistrar = new ProfileRegistrar(
                                WelnolioRegistration.this);
                        try {
		                    new ServerRequestTask(WelnolioRegistration.this, 1)
		                            .execute(
		                                    mapper.toJson(mPojoSubscriberData),
		                                    AppConfig.getServerConfig().getSERVERHOSTMONETIZATION() + "registerUserProfile");
		                } catch (Exception e) {
		                    e.printStackTrace();
		                }
					
					}
					else{
						//cannot verify OTP
						Toast.makeText(this, getString(R.string.OTPFailure), Toast.LENGTH_SHORT).show();
						if (pd != null) {
							AppUtils.dismissDialog(pd);					
						}
					}
				} catch (Exception e) {
					if (pd != null) {
						AppUtils.dismissDialog(pd);
					}
					e.printStackTrace();
				}
				
			}
		}
		else if(requestCode == 8)
		{
			// store the geocoding response of the current location
			AppUtils.currentAddress=mResponse;
			 {

                 // Code 8 is the geocoding reply. Whatever arrives is stored as the current
                 // address, including an empty or error body, and registration then continues.
                 registerDeviceForGcm();

			}
		
			}
		else
			if (mResponse != null && requestCode == 1 ) {
			// Code 1 is the registerUserProfile reply, and a blank reply is ignored. Any response
			// code other than 1 shows the error and returns. A parse failure reaches the outer
			// catch and shows the same error.
			if (mResponse.trim().compareTo("") != 0) {
				JsonMapper mapper = new JsonMapper();
				try {
					PojoConfigModelResponse pojoConfigModelResponse =
									mapper.fromJson(mResponse, PojoConfigModelResponse.class);
					if (pojoConfigModelResponse.getResponseCode() != 1) {
								EliteSession.eLog.debug(
												"WelnolioRegistration",
												"BroadcastReceiver  onReceive Registration Response code -1");
									
									showRegistrationError();
									return;
								} 
								
								// The server-sent configuration is saved before the subscriber is
								// stored and before the location sync is requested.
								if (pojoConfigModelResponse.getResponceData() != null) {
									AppUtils.saveConfigParameters(pojoConfigModelResponse.getResponceData());
								}
					

					EliteSession.eLog.debug("WelnolioRegistration", "BroadcastReceiver  onReceive REGISTER SUCCESSFULL FROM SERVER");
										
						if(pojoConfigModelResponse.getResponseMessage() != null)
						{
							EliteSession.eLog.debug("WelnolioRegistration", "BroadcastReceiver  onReceive Config parameter from server "+ pojoConfigModelResponse.getResponseMessage().toString());
						}
						
					// store the registered subscriber in the local database
					AppDatabase.getInstance().open();
					// The subscriber is stored locally only after the server has answered with
					// response code 1.
					AppDatabase.getInstance().insertSubscriber(mPojoSubscriberData);
					AppDatabase.getInstance().close();
					// The MOBILE_NUMBER preference is cleared once registration succeeds.
					preferences.putString("MOBILE_NUMBER", "");
					
					EliteSession.eLog.info("WelnolioRegistration", "User Registration Successfully From Server");
					//******************************** Request the Location Data of the ZONE ******************//
									
				try {
					JSONObject syncLocationJson = new JSONObject();
                    // If SecretKey or userIdentity is missing, the method returns here. No
                    // location sync is requested, and nothing in this branch redirects or closes
                    // the progress dialog.
                    if (AppConfig.getInstance().getPreferences().getString("SecretKey") == null)
                        return;

                    if (preferences.getString("userIdentity") == null)
                        return;

                    syncLocationJson.put("SecretKey", AppConfig.getInstance().getPreferences().getString("SecretKey"));
                    syncLocationJson.put("operatingSystem", "ANDROID");
                    syncLocationJson.put("userIdentity", preferences.getString("userIdentity"));
                    // Code 3 routes the reply to the location branch, which is the step that ends
                    // in redirectAfterSetup.
                    new ServerRequestTask(WelnolioRegistration.this, 3)
                            .execute(
                                    syncLocationJson.toString(),
                                    AppConfig.getServerConfig().getSERVERHOSTMONETIZATION() + "syncLocation");
                } catch (Exception e) {
                    e.printStackTrace();
                }
					
					
					//******************************************End***************************************//
					}
				
					catch (Exception e) {
					
 					EliteSession.eLog.error("WelnolioRegistration", "BroadcastReceiver  onReceive Register Response JSON parsing exception " + e.getMessage());
					showRegistrationError();
 				}
					
				}
			}
		     else if(requestCode == 3)
		    { //When Response From Server for SyncLocation Data Request
					// The whole branch sits inside one try. An exception from parsing, from the
					// inserts, from getConfig or from redirectAfterSetup lands in the catch, which
					// deletes the registration table.
					try {
						if (mResponse != null) {
							if (mResponse.compareTo("") != 0) {

								
								JsonMapper jsonMapper = new JsonMapper();
								PojoServiceResponseLocation mPojoServiceResponseLocation;
								mPojoServiceResponseLocation = jsonMapper
												.fromJson(mResponse,PojoServiceResponseLocation.class);

								if (mPojoServiceResponseLocation != null) {
									// A response code of -1 shows the error and stops. Any other
									// code, a null list or an empty list skips the inserts but
									// still reaches the redirect below.
									if (mPojoServiceResponseLocation.getResponseCode() == -1) {
										EliteSession.eLog.debug("WelnolioRegistration", "BroadcastReceiver sync location response code -1");
										showRegistrationError();
										return;
										}

									if (mPojoServiceResponseLocation.getResponseCode() == 1
													&& mPojoServiceResponseLocation.getResponseData() != null
													&& mPojoServiceResponseLocation.getResponseData().size() > 0) {
										EliteSession.eLog.debug("WelnolioRegistration", "BroadcastReceiver  onReceive SyncLocation Data Number of location found="+ mPojoServiceResponseLocation.getResponseData().size());
										
										for(int count=0;count<mPojoServiceResponseLocation.getResponseData().size();count++)
										{
											PojoLocation mPojoLocation = mPojoServiceResponseLocation.getResponseData().get(count);
											// The database is opened and closed once per location,
											// so a reply with three locations opens it three
											// times.
											AppDatabase.getInstance().open();
											// now add location data in local database
											AppDatabase.getInstance().insertLocation(mPojoLocation.getLocationId(),
																mPojoLocation.getLocationName(),
																mPojoLocation.getLatitude(),
																mPojoLocation.getLongitude(),
																mPojoLocation.getRadius(),
																mPojoLocation.getCategory(),
																mPojoLocation.getLocationDescription(),
																mPojoLocation.getZoneId(),
																mPojoLocation.getParam1(),
																mPojoLocation.getParam2());
											AppDatabase.getInstance().close();
											
										}
										EliteSession.eLog.debug("WelnolioRegistration", "BroadcastReceiver  onReceive Location  inserted successfully..");
										EliteSession.eLog.info("WelnolioRegistration", " Location  inserted successfully..");
									}
								}
                            // An nfCallBackMode of 1 schedules time-based location calls on the UI
                            // thread, and 2 runs the location service once. Any other value
                            // schedules nothing. In every case redirectAfterSetup follows. A null
                            // config value throws on compareTo and is handled by the catch below.
                            if (mPojoSubscriberData != null) {
                                if (AppUtils.getConfig("nfCallBackMode").compareTo("1") == 0) {

                                    runOnUiThread(new LocationTimeRunnable(this));
                                    EliteSession.eLog.debug("WelnolioRegistration", "onReceive NFCALLBACKMODE value is 1 for time base call,scheduling location service call alarm, with given interval");
                                } else if (AppUtils.getConfig("nfCallBackMode").compareTo("2")  == 0) {
                                    EliteSession.eLog.debug("WelnolioRegistration", "onReceive NFCALLBACKMODE value is 2 for distance base call,calling location service only once");
                                    runOnUiThread(new LocationOnceRunnable(this));
                                }
                                EliteSession.eLog.debug("WelnolioRegistration", "onReceive redirecting to dashboard");
                                redirectAfterSetup();
                            }
							}
                            
						}
					} catch (Exception ex) {
						//if exception occur while processing Location data
						EliteSession.eLog.error("WelnolioRegistration"," Removing registration");
						// When processing fails, the registration table is removed. The user then
						// sees a long toast here followed by the short one from
						// showRegistrationError.
						AppDatabase.getInstance().open();
						AppDatabase.getInstance().deleteTable("registration");
						AppDatabase.getInstance().close();
						
						Toast.makeText(EliteConnect.getInstance().getContext(), 
								getResources().getString(R.string.login_unknown_error), 
								Toast.LENGTH_LONG).show();
						showRegistrationError();

					}

					
				}
                else if (requestCode == 11) {
                    // A null reply skips everything, including closing the dialog and opening the
                    // dashboard.
                    if (mResponse != null) {
                      try
                       {
                           PojoServiceResponseWiFiData pojoServiceResponseWiFiData = new JsonMapper().fromJson(mResponse, PojoServiceResponseWiFiData.class);
                            if (pojoServiceResponseWiFiData.getResponseCode() == 1) {
                                if (pojoServiceResponseWiFiData.getResponseData() != null) {
                                    for (PojoWiFiProfiles pojoProfiles :pojoServiceResponseWiFiData.getResponseData())
                                    {
                                        EliteSession.eLog.debug("WelnolioRegistration", pojoProfiles.getWifiSettingSet().toString());
                                        AppUtils.saveWifiProfile(pojoProfiles);
                                        for(PojoWiFiConnections wifiConnection : pojoProfiles.getWifiSettingSet())
                                        {
                                            preferences.putString("wifi_ssid", wifiConnection.getSsidName());

                                        }

                                          AppUtils.saveWifiConnections(pojoProfiles.getAndroidSettingName(), pojoProfiles.getWifiSettingSet());
                                    }
                                    }
                            } 
                            // Another code or no profiles still opens the dashboard, as a parse error does
                            if (pd != null)
                                AppUtils.dismissDialog(pd);
                            openDashboard();

                        } catch(Exception e) {
                           EliteSession.eLog.error("WelnolioRegistration", " Error while parsing wifi configuration " + e.getMessage());
                           // A parse failure still opens the dashboard, so a bad Wi-Fi reply does
                           // not block the user.
                           openDashboard();
                            if (pd != null)
                                AppUtils.dismissDialog(pd);

                        }
                    }
                }
			}


	@Override
	public void onClick(View v) {
		// Only the gender view is routed here; every other click handler is set on its own view.
		if (v.getId() == tvGender.getId()) {
			selectGender(v);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// This sets up views and listeners only. Submit is handed to
		// RegistrationSubmitClickListener, which gets this activity; the static accessors below
		// expose the fields it may need.
		setContentView(R.layout.activity_registration);

		btnSubmit = findViewById(R.id.button1);
		edFName = findViewById(R.id.RegistrationActi_edUname);
		
		edLName=findViewById(R.id.RegistrationActi_edUIEmail);
		edUserName=findViewById(R.id.RegistrationActi_edUIPassword);
		tvGender = findViewById(R.id.RegistrationActi_edUIGender);
		
		tvMobileNo=findViewById(R.id.RegistrationActi_etMobileNo);
		
		// Focus starts on the mobile number field.
		tvMobileNo.requestFocus();

		// The progress dialog is created once here. Every later step in this class only dismisses
		// it, through AppUtils.dismissDialog.
		pd = new ProgressDialog(this);
		mPojoSubscriberData = new PojoSubscriberData();

		tvGender.setOnClickListener(this);
		tvDate = findViewById(R.id.dateView);

		btnSubmit.setOnClickListener(new RegistrationSubmitClickListener(this));
	}

	@Override
	protected void onDestroy() {
		// The receiver is unregistered only if registerDeviceForGcm registered it. Unregistering a
		// receiver that was never registered throws IllegalArgumentException.
		if (receiverRegistered)
			EliteConnect.getInstance().getContext().unregisterReceiver(mHandleMessageBroadcastReceiver);
		super.onDestroy();
	}

	/**
	 * Callback for DatePickerFragment
	 *
	 * @param year
	 * @param month
	 * @param day
	 */
	public void showDate(int year, int month, int day) {
		// The month is printed exactly as received, so month 4 and day 9 show as 4/9/ followed by
		// the year. Any offset in the month must be applied by the caller.
		tvDate.setText((month) + "/" + day + "/" + year);
	}

	
	
/**
 * To Get Current Address Method
 */
	private void geocodeCurrentLocation() {
						
				//request the address of the current location; the response is stored in AppUtils.currentAddress
				
				if(AppUtils.currentLocation != null)
				{
					//code to get current address from location.
					
					String uri = "http://maps.googleapis.com/maps/api/geocode/json?latlng="+AppUtils.currentLocation.latitude+","+AppUtils.currentLocation.longitude+"&sensor=true";
					try {
	                     // Code 8 sends the reply to onServerResponse, which stores it and
	                     // continues with registerDeviceForGcm. The empty first argument sits
	                     // where the other requests pass their JSON body. If execute throws, the
	                     // exception is only printed and registration does not continue.
	                     new ServerRequestTask( WelnolioRegistration.this,8).execute("", uri);
	                 } catch (Exception e) {
	                     e.printStackTrace();
	                 }
					
				}
				else
				{
				EliteSession.eLog.debug("WelnolioRegistration"," Users current location not found, so address can not be obtained.");
				// Without a known location, geocoding is skipped and registration goes straight on
				// to the device id step.
				registerDeviceForGcm();
			    }
	 
	}

	
	// ****************************redirect after Login Screen **************************//

	private void redirectAfterSetup() {
		// Branches on the wifiSetting preference. SERVER requests Wi-Fi profiles under code 11 and
		// leaves opening the dashboard to that reply. APPLICATION builds a profile locally when
		// Profile_name is set, then opens the dashboard. Any other value opens it directly. A null
		// wifiSetting throws on compareTo.
		if (preferences.getString("wifiSetting").compareTo("SERVER") == 0) {
			try {
                // If SecretKey or userIdentity is missing, no request is sent, and this branch
                // neither closes the dialog nor opens the dashboard.
                if(AppConfig.getInstance().getPreferences().getString("SecretKey")!= null) {
                    if (preferences.getString("userIdentity") != null) {
						EliteSession.eLog.debug("WelnolioRegistration", " Calling module update service for WifiManagement");
                        try {
						
						JSONObject jsObj = new JSONObject();
						jsObj.put("SecretKey",
										AppConfig.getInstance().getPreferences().getString("SecretKey"));
						jsObj.put("operatingSystem", "ANDROID");
						jsObj.put( "userIdentity",
								preferences.getString("userIdentity"));
						
						new ServerRequestTask(WelnolioRegistration.this,
										11)
										.execute(
												jsObj.toString(),
												AppConfig
														.getServerConfig()
														.getSERVERHOSTMONETIZATION()
														+ "getWifiData");
						} catch (Exception ex) {
							EliteSession.eLog.error("WelnolioRegistration",
											"Error onHandleIntent invoking service for Sync Data WifiManagement");
							EliteSession.eLog.error("WelnolioRegistration", ex.getMessage());
						}
                        }
                }
                    } catch (Exception e) {
                EliteSession.eLog.error("WelnolioRegistration",e.getMessage());
            }
            } else if (preferences.getString("wifiSetting").compareTo("APPLICATION") == 0) {

                String profileName="";
			{
				
				profileName = AppUtils.getConfig("Profile_name");
                if (profileName != null) {
                    // The profile manager is reset before createProfile, which receives the
                    // Authentication_Method config value.
                    WifiProfileManager.getInstance().reset();
                    WifiProfileManager.getInstance().createProfile(AppUtils.getConfig("Authentication_Method"));
                }
			}
			
			if(pd!=null)
				AppUtils.dismissDialog(pd);
			openDashboard();
		} else {
			if(pd!=null)
				AppUtils.dismissDialog(pd);
			openDashboard();
		}
	}

	//	 ****************************end redirect after Login Screen **********************//

    private void openDashboard() {

        // Starts SyncDataService, sets isAlreadyLogin so the user counts as logged in, and
        // notifies AppUtils. It then starts Dashboard in a cleared task and finishes this
        // activity, so the back key does not return to registration.
        Intent syncIntent = null;
        syncIntent = new Intent(this, SyncDataService.class);
        startService(syncIntent);
        preferences.putBoolean("isAlreadyLogin", true);
        EliteSession.eLog.debug("WelnolioRegistration", "Successfully Custom Register User");
        Intent intent = IntentFactory.create(getApplicationContext(), Dashboard.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // FLAG_ACTIVITY_CLEAR_TASK exists only from API 11. Below that, only the SINGLE_TOP,
        // CLEAR_TOP and NEW_TASK flags apply.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        }
        AppUtils.onRegistrationFinished();
        startActivity(intent);
        finish();
    }

	public void selectGender(View v) {

			        // Both option listeners receive both check images and the dialog, so either
			        // choice can reach both ticks and the dialog.
			        final Dialog dialog = new Dialog(this);
					dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
					dialog.setContentView(R.layout.dialog_genderselection);
					dialog.setCancelable(true);
					RelativeLayout rlMale = dialog
							.findViewById(R.id.rl_Dialog_Male);
					
					ImageView maleCheck = dialog.findViewById(R.id.iv_MaleCheck);
					ImageView femaleCheck = dialog.findViewById(R.id.iv_FemaleCheck);
					
					rlMale.setOnClickListener(new MaleGenderClickListener(this, maleCheck, femaleCheck, dialog));
					
					RelativeLayout rlFemale = dialog
							.findViewById(R.id.rl_Dialog_Female);
					rlFemale.setOnClickListener(new FemaleGenderClickListener(this, maleCheck, femaleCheck, dialog));
					
					dialog.show();

	}

	@Override
	public void onPanelClosed(int featureId, Menu menu) {
		super.onPanelClosed(featureId, menu);
	}

	public void selectDate(View view) {
		DatePickerFragment newFragment;
		// The fragment gets this activity, whose showDate serves as its callback, and is shown
		// under the tag DatePicker.
		newFragment = new DatePickerFragment(this);
		newFragment.show(getSupportFragmentManager(), "DatePicker");
	}


    /**
     * These static accessors let classes that receive the activity read its private views and
     * state without the fields becoming public.
     */
    public static EditText getFirstNameInput(WelnolioRegistration activity) {
        return activity.edFName;
    }

    public static EditText getLastNameInput(WelnolioRegistration activity) {
        return activity.edLName;
    }


    public static EditText getUserNameInput(WelnolioRegistration activity) {
        return activity.edUserName;
    }

    public static TextView getGenderView(WelnolioRegistration activity) {
        return activity.tvGender;
    }

    public static TextView getDateView(WelnolioRegistration activity) {
        return activity.tvDate;
    }

    public static ProgressDialog getProgressDialog(WelnolioRegistration activity) {
        return activity.pd;
    }

    public static PreferenceStore getPreferences(WelnolioRegistration activity) {
        return activity.preferences;
    }

    public static void triggerGeocode(WelnolioRegistration activity) {
        activity.geocodeCurrentLocation();
    }

    public static PojoSubscriberData getSubscriberData(WelnolioRegistration activity) {
        return activity.mPojoSubscriberData;
    }

    /**
     * The body is stored and also returned, so a caller can assign and record it in one
     * expression.
     */
    public static String setResponseBody(WelnolioRegistration activity, String body) {
        activity.responseBody = body;
        return body;
    }

    /**
     * The subscriber data is replaced and the new value returned. registerDeviceForGcm and the
     * code 15 and code 1 branches use whatever object is stored here at that moment.
     */
    public static PojoSubscriberData setSubscriberData(WelnolioRegistration registration, PojoSubscriberData subscriberData) {
        registration.mPojoSubscriberData = subscriberData;
        return subscriberData;
    }

 
    public static boolean isTermsAccepted(WelnolioRegistration activity) {
        return activity.termsAccepted;
    }
}

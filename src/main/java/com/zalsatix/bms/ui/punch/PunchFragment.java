/*
 * Shows the worker's position on either a Google map or an AMap map and sends punch-in, punch-out
 * and break requests to the server with the current coordinates. Which map path is used comes from
 * Utility.ifSupportGoogleService, and every map-touching method checks it again. onCreateView sets
 * up the map and the location client. The fragment subscribes to UserData once the map is ready
 * (Google) or loaded (AMap), and onUserAuthenticated then fetches the project, draws its work zone
 * and, for privilege below 5, starts location updates. Each fix goes through
 * onLocationResultUpdate, which refreshes currLocation, the range label and the status icon, and
 * every tenth fix uploads the coordinates. A 30-second timer started in onResume and stopped in
 * onPause polls subordinates and redraws their markers.
 */
package com.zalsatix.bms.ui.punch;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.ViewModelProvider;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps.AMap;
import com.amap.api.maps.UiSettings;
import com.amap.api.maps.model.Circle;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.zalsatix.bms.Constants;
import com.zalsatix.bms.LoginActivity;
import com.zalsatix.bms.MMS_Application;
import com.zalsatix.bms.MainActivity;
import com.zalsatix.bms.MyJsonRequest;
import com.zalsatix.bms.MyStringRequest;
import com.zalsatix.bms.R;
import com.zalsatix.bms.UserData;
import com.zalsatix.bms.Utility;
import com.zalsatix.bms.databinding.FragmentPunchBinding;
import com.zalsatix.bms.ui.MMSFragment;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.material.bottomsheet.BottomSheetDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Serves as the Google OnMapReadyCallback, the AMap location listener and a UserData subscriber,
 * so map readiness, AMap fixes and authentication results all arrive through the overrides below.
 */
public class PunchFragment extends MMSFragment implements OnMapReadyCallback, UserData.UserDataSubscriber, AMapLocationListener {

    private FusedLocationProviderClient fusedLocationClient;
    private GoogleMap googleMapInstance;
    private AMap gaoDeMapInstance;
    private LocationCallback locationCallback;
    private Button punchBtn;
    private Button punchOutBtn;
    private TextView rangeLabel;
    private FragmentPunchBinding binding;
    private ProgressBar progress;
    /**
     * Static, so every instance shares it. onCreateView resets it to false, which makes each new
     * view recentre the camera once on its first handled fix.
     */
    private static Boolean setCamera;
    private MapView googleMapView;
    private com.amap.api.maps.MapView gaoDeMapView = null;
    private boolean isAuthenticated = false;
    /**
     * Project coordinates built in parseProject. While this is null, the distance check, the
     * forced punch-out and the project markers are all skipped.
     */
    private Location workLocation = null;
    /**
     * Latest raw results from each provider, kept static; stopLocationUpdates sets both back to
     * null.
     */
    private static LocationResult locationFromGoogle = null;
    private static AMapLocation locationFromGaoDe = null;
    /**
     * The fix in android.location form for both providers. Uploads, punches and stopBreak return
     * without sending while it is null.
     */
    private Location currLocation = null;
    private com.google.android.gms.maps.model.Circle workRangeForGoogle;
    private Circle workRangeForGaoDe;
    /**
     * markerList holds the subordinate markers redrawn by updateSubordinates. projectMarkerList is
     * typed as Object because its project marker may come from either map library.
     */
    private ArrayList<Marker> markerList = new ArrayList<>();
    private ArrayList<Object> projectMarkerList = new ArrayList<>();
    /**
     * Set at the end of onCreateView, so it points at the fragment whose view was created most
     * recently.
     */
    private static PunchFragment sharedInstance;
    /**
     * Request code sent with the background-location permission request in
     * requestPermissionLauncher.
     */
    private static int MY_BACKGROUND_LOCATION_REQUEST = 100;
    private Spinner projectSelector;
    //Working status
    private ImageView iconWorkingStatus;
    private TextView workStatusText, iconWorkingStatusText;
    private PunchViewModel punchViewModel;
    /**
     * Timer and task are replaced together in resumeTimer and cancelled together in pauseTimer.
     */
    private Timer getLocationTimer = null;
    private TimerTask getLocationTimerTask = null;
    private ArrayList<Map<String, String>> allProjects = new ArrayList<Map<String, String>>(); //invalid project will be filtered out while added.!!

    private AMapLocationClient gaoDeLocationClient = null;
    private AMapLocationClientOption gaoDeLocationOption = null;
    private LocationRequest locationRequest = null;

    /**
     * Counts fixes from either provider; reaching a multiple of 10 triggers uploadSelf and resets
     * it to 0.
     */
    private int uploadSelfCounter = 0;
    /**
     * Guards against double registration. startLocationUpdates sets it only after the request is
     * handed over, stopLocationUpdates clears it, and the init methods skip rebuilding clients
     * while it is true.
     */
    private boolean isLocationServiceRunning = false;
    /**
     * Public flag that onLocationResultUpdate reads and clears. When set, the next fix handled
     * with a known work location punches out a working or breaking user.
     */
    public boolean needPunchOutOnce = false;

    public PunchFragment(Context context) {
        super(context);
    }

    /**
     * Returns null until onCreateView has run once; afterwards it gives other code the live
     * fragment, for example to call punchOut with a completion block.
     */
    public static PunchFragment getSharedInstance() {
        return sharedInstance;
    }


    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        punchViewModel =
                new ViewModelProvider(this).get(PunchViewModel.class);

        binding = FragmentPunchBinding.inflate(inflater, container, false);
        View root = binding.getRoot();
        punchBtn = binding.punchBtn;
        punchOutBtn = binding.punchOutBtn;
        rangeLabel = binding.rangeLabel;
        progress = binding.progressViewPunch;
        setCamera = false;

        googleMapView = binding.mapView;
        gaoDeMapView = binding.gaoDeMapView;
        // Exactly one map view is made visible. The lifecycle overrides below branch on the same
        // check, so the hidden view gets no forwarded calls.
        if (ifSupportGoogle()) {
            googleMapView.setVisibility(View.VISIBLE);
            gaoDeMapView.setVisibility(View.GONE);

            googleMapView.onCreate(savedInstanceState); //this should be called here,MUST!
            // Map readiness is asynchronous; onMapReady receives the GoogleMap and is where the
            // Google path subscribes to UserData.
            googleMapView.getMapAsync(this);
        } else {
            googleMapView.setVisibility(View.GONE);
            gaoDeMapView.setVisibility(View.VISIBLE);

            gaoDeMapView.onCreate(savedInstanceState);
            // AMap returns its map synchronously, so the UI settings and the my-location layer are
            // applied right away.
            gaoDeMapInstance = gaoDeMapView.getMap();
            configureGaoDeMapUi();
            gaoDeMapInstance.setMyLocationEnabled(true);

            PunchFragment punchFragment = this;
            // Subscribing from the load callback means onUserAuthenticated, which clears the map
            // and moves the camera, runs only after the AMap map has loaded.
            gaoDeMapInstance.setOnMapLoadedListener(new AMap.OnMapLoadedListener() {
                @Override
                public void onMapLoaded() {
                    Log.d("", "----->Map loaded!!!");
                    // Subscribe to user data only once the map has loaded
                    UserData.subscribe(punchFragment);
                }
            });

        }

        //Working status
        iconWorkingStatus = binding.iconWorkStatus;
        iconWorkingStatusText = binding.iconWorkStatus2;
        workStatusText = binding.iconWorkStatus3;
        // Before authentication, users with privilege 5 or higher start with both punch buttons
        // disabled.
        setEnablePunchBtns(UserData.getPrivilege() < 5);
        punchBtn.setText(getString(R.string.punch_in_btn));
        punchOutBtn.setText(getString(R.string.punch_out_btn));
        projectSelector = binding.projectSpinner;

        // Only builds the client and its options. No fixes arrive until startLocationUpdates runs,
        // after permission is granted or authentication succeeds.
        if (ifSupportGoogle()) initGoogleLocation();
        else initGaoDeLocation();

        // May launch the system request for fine location, or show a dialog that leads to the
        // app's settings page.
        checkPermission();
        sharedInstance = this;
        return root;
    }

    private void setEnablePunchBtns(boolean isEnabled) {
        punchBtn.setEnabled(isEnabled);
        punchOutBtn.setEnabled(isEnabled);
    }

    private void initGoogleLocation() {
        if (isLocationServiceRunning) return; // kept while registered, so stopLocationUpdates removes them
        // Results arrive on the main looper, as passed in startLocationUpdates, so the UI work in
        // onLocationResultUpdate runs on the UI thread.
        locationCallback = new LocationCallback() {
            @Override
            public void onLocationResult(LocationResult locationResult) {
                locationFromGoogle = locationResult;
                onLocationResultUpdate();

                // Every tenth callback uploads. At the 2000 ms interval set below, that is about
                // once every 20 seconds: callbacks 10, 20 and 30 each trigger an upload, and the
                // counter returns to 0 each time.
                uploadSelfCounter++;
                if (uploadSelfCounter % 10 == 0) {
                    uploadSelfCounter = 0;
                    uploadSelf();
                }
            }
        };

        // for continuous location updating
        locationRequest = LocationRequest.create();

        // Both intervals are 2000 ms with high-accuracy priority, asking for a fix roughly every
        // two seconds while updates are registered.
        locationRequest.setInterval(2000);
        locationRequest.setFastestInterval(2000);
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        fusedLocationClient = LocationServices.getFusedLocationProviderClient(this.getContext());

    }

    private void initGaoDeLocation() {
        if (isLocationServiceRunning) return; // kept while started, so stopLocationUpdates stops it
        try {
            // The constructor can throw. In that case the client stays null and the option setup
            // below is skipped.
            gaoDeLocationClient = new AMapLocationClient(this.getContext());
        } catch (Exception e) {
            e.printStackTrace();
        }

        //设置locationClientOption
        if (gaoDeLocationClient != null) {
            // Fixes are delivered to onLocationChanged on this fragment.
            gaoDeLocationClient.setLocationListener(this);

            gaoDeLocationOption = new AMapLocationClientOption();
            //选择定位模式，高精度，低功耗，仅设备
            gaoDeLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);

            gaoDeLocationOption.setOnceLocationLatest(true);

            //设置是否返回地址信息（默认返回地址信息）
            gaoDeLocationOption.setNeedAddress(true);
            // Network timeout for AMap locating, in milliseconds (20 seconds).
            gaoDeLocationOption.setHttpTimeOut(20000);
            //关闭缓存机制,默认关闭。高德定位SDK具备定位缓存机制，会在网络情况差的情况下，自动使用上一次定位的缓存结果，可能导致客户端返回的地址是旧的结果。
            gaoDeLocationOption.setLocationCacheEnable(false);
            // 给定位客户端对象设置启动默认参数
            gaoDeLocationClient.setLocationOption(gaoDeLocationOption);


        }

    }

    /**
     * Copies AMap's fields into an android.location.Location so that distanceTo and the request
     * code treat both providers alike. Null input gives null, and a missing provider name becomes
     * "AMapProvider".
     */
    private Location convertToAndroidLocation(AMapLocation aMapLocation) {
        if (aMapLocation == null) return null;

        Location location = new Location(aMapLocation.getProvider() != null ? aMapLocation.getProvider() : "AMapProvider");
        location.setLatitude(aMapLocation.getLatitude());
        location.setLongitude(aMapLocation.getLongitude());
        location.setAccuracy(aMapLocation.getAccuracy());
        location.setBearing(aMapLocation.getBearing());
        location.setSpeed(aMapLocation.getSpeed());
        location.setAltitude(aMapLocation.getAltitude());
        location.setTime(aMapLocation.getTime());

        return location;
    }

    @Override
    public void onLocationChanged(AMapLocation locationEvent) {
        // Mirrors the Google callback: it stores the raw result, refreshes the UI, then uploads on
        // every tenth fix.
        locationFromGaoDe = locationEvent;
        onLocationResultUpdate();

        uploadSelfCounter++;
        if (uploadSelfCounter % 10 == 0) {
            uploadSelfCounter = 0;
            uploadSelf();
        }
    }

    /**
     * Utility method, return true if it supports google map function
     */
    private boolean ifSupportGoogle() {
        return Utility.ifSupportGoogleService();
    }



    /**
     * Returns early while no map is held; onResume calls it again after fetching the map.
     */
    private void configureGaoDeMapUi() {
        if (gaoDeMapInstance == null) return;

        //Typically use DisplayMetrics to convert 250dp to temp pixels
        float scale = getResources().getDisplayMetrics().density;


        UiSettings uiSettings = gaoDeMapInstance.getUiSettings();

        //Set zoom controls position and gaode logo margin
        uiSettings.setZoomPosition(1);
        // Converts 250 dp to pixels by screen density. For example, density 3.0 gives 750 px, and
        // 2.75 gives 687 after the int cast truncates 687.5.
        uiSettings.setLogoBottomMargin((int) (250 * scale));

    }

    /**
     * Called on every fix from either provider. Fixes are dropped until onUserAuthenticated(true)
     * has set isAuthenticated.
     */
    public void onLocationResultUpdate() {
        if (!isAuthenticated) {
            return;
        }

        // update the current location
        if (ifSupportGoogle()) currLocation = locationFromGoogle.getLastLocation();
        else currLocation = convertToAndroidLocation(locationFromGaoDe);


        // The first fix after view creation centres the camera at zoom 13.5 and ends the loading
        // spinner. Later fixes leave the camera where the user put it.
        if (!setCamera) {
            if (binding != null) {
                if (ifSupportGoogle())googleMapInstance.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(
                        currLocation.getLatitude(), currLocation.getLongitude()), 13.5f));
                else
                    gaoDeMapInstance.moveCamera(com.amap.api.maps.CameraUpdateFactory.newLatLngZoom(new com.amap.api.maps.model.LatLng(
                            currLocation.getLatitude(), currLocation.getLongitude()), 13.5f));

                setCamera = true;
                stopLoading(binding, progress);
            }
        }
        // A return inside this try exits the whole method. So while workLocation is null,
        // needPunchOutOnce stays set and the status icon is not refreshed. Exceptions thrown here
        // are swallowed, and the method goes on to clear the flag.
        try {
            if (workLocation == null) return;
            //current location
            checkDistance(currLocation);

            //Worker needs to be punched out from locations;
            if (needPunchOutOnce) {
                // The forced punch-out passes shift "-1", no completion block and no allocate-hint
                // dialog.
                if (UserData.getWorkingStatus() == UserData.WORKING_STATUS_WORKING || UserData.getWorkingStatus() == UserData.WORKING_STATUS_BREAKING) {
                    punchOut("-1", null, false);
                }
            }
        } catch (Exception e) {
        }

        // Cleared whether or not a punch-out was sent, so one setting of the flag causes at most
        // one attempt.
        needPunchOutOnce = false;

        changeIconWorkingStatus();
    }

    /**
     * Sends the last fix to uploadcoordinate as a PUT with latitude and longitude strings. The
     * success body is ignored, and a failure only shows a toast.
     */
    public void uploadSelf() {
        if (currLocation == null) {
            return;
        }

        // An invalid application token stops location updates, which also stops the upload cycle
        // until startLocationUpdates runs again.
        if(!MMS_Application.get().isValidToken) {
            stopLocationUpdates();
            return;
        }

        RequestQueue queue = MMS_Application.get().getRequestQueue();
        String url = UserData.getServerHost() + "uploadcoordinate";

        Map<String, String> params = new HashMap<String, String>();
        params.put("latest_latitude", String.valueOf(currLocation.getLatitude()));
        params.put("latest_longitude", String.valueOf(currLocation.getLongitude()));

        MyStringRequest r = new MyStringRequest(Request.Method.PUT, url, params, response -> {
        }, error -> {
            Toast.makeText(getContext(), "Upload self Err: " + error.getMessage(), Toast.LENGTH_LONG).show();
        });

        // Timeout and retry count come from Constants. With backoff multiplier 1, Volley doubles
        // the timeout on each retry; a 10 s timeout would become 20 s, then 40 s.
        r.setRetryPolicy(new DefaultRetryPolicy(Constants.REQUEST_TIMEOUT_MILLIS, Constants.REQUEST_RETRY_TIMES, 1));
        queue.add(r);
    }

    /**
     * Does nothing if updates are already running, or if neither fine nor coarse location is
     * granted.
     */
    public void startLocationUpdates(String from) {
        if(isLocationServiceRunning) return;
        if (ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
         && ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        // Google updates use the request built in initGoogleLocation; AMap starts with the option
        // set in initGaoDeLocation.
        if (ifSupportGoogle())
            fusedLocationClient.requestLocationUpdates(locationRequest, locationCallback, Looper.getMainLooper());
        else
            gaoDeLocationClient.startLocation();
        isLocationServiceRunning = true;
    }

    /**
     * Shows a toast, unregisters from whichever provider is in use, then drops both stored raw
     * results. Calls made after the first one return early.
     */
    public void stopLocationUpdates() {
        if(!isLocationServiceRunning) return;
        Toast.makeText(getContext(), "Locating stopped!", Toast.LENGTH_SHORT).show();
        if (ifSupportGoogle()) {
            if (fusedLocationClient != null) {
                fusedLocationClient.removeLocationUpdates(locationCallback);
            }
        } else {
            if (gaoDeLocationClient != null) {
                gaoDeLocationClient.stopLocation();
            }
        }
        isLocationServiceRunning = false;

        locationFromGoogle = null;
        locationFromGaoDe = null;
    }

    /**
     * Sets the in/out label from the straight-line distance in metres. With a 200 m zone, 150 m
     * shows location_in and 250 m shows location_out. For non-admin users the buttons are enabled
     * either way.
     */
    public void checkDistance(Location location) {
        if (location == null) {
            return;
        }
        // Privilege 5 or higher always gets the admin label and disabled buttons, whatever the
        // location.
        if (UserData.getPrivilege() >= 5) {
            rangeLabel.setText(getString(R.string.admin_context));
            setEnablePunchBtns(false);
        } else {
            if (workLocation != null) {
                double distance = location.distanceTo(workLocation);
                setEnablePunchBtns(true);
                if (distance <= UserData.getWorkZoneRadius()) {
                    rangeLabel.setText(getString(R.string.location_in));
                } else {
                    rangeLabel.setText(getString(R.string.location_out));
                }
            } else {
                // The call from onUserAuthenticated runs before the project reply has arrived, so
                // this toast can show when workLocation has not been set yet.
                Toast.makeText(requireContext(), R.string.invalid_workLocation, Toast.LENGTH_LONG).show();
            }
        }


    }

    public void resumeTimer() {
        pauseTimer(); //To be sure only one instance of GetLocation Timer workings.
        getLocationTimer = new Timer();
        // The Handler is bound to the calling thread's looper (the main thread when called from
        // onResume), so updateSubordinates runs there rather than on the Timer thread.
        final Handler handler = new Handler();

        getLocationTimerTask = new TimerTask() {
            @Override
            public void run() {

                handler.post(new Runnable() {
                    public void run() {
                        // binding is null once the view is destroyed, and then the posted task
                        // does nothing.
                        if (binding != null)
                            updateSubordinates();
                    }
                });
            }
        };
        // First poll runs immediately, then every 30,000 ms.
        getLocationTimer.schedule(getLocationTimerTask, 0, 30 * 1000);
    }

    public void pauseTimer() {
        // A cancelled Timer cannot be scheduled again, which is why resumeTimer always builds a
        // new one.
        if (getLocationTimer != null) {
            getLocationTimerTask.cancel();
            getLocationTimer.cancel();
        }
    }

    /**
     * Pauses and destroys the AMap view, then nulls the field. onResume takes the view back from
     * binding if the view hierarchy still exists.
     */
    public void onFragmentDisappear() {
        if (gaoDeMapView != null) {
            gaoDeMapView.onPause();
            gaoDeMapView.onDestroy();
            gaoDeMapView = null;
        }
    }

    @Override
    public void onDestroyView() {
        // Map views depend on the host forwarding lifecycle calls. binding is nulled after the
        // super call, and the request callbacks check binding before touching views.
        if (ifSupportGoogle()) googleMapView.onDestroy();
        else {
            if (gaoDeMapView != null) {
                gaoDeMapView.onDestroy();
                gaoDeMapView = null;
            }

        }

        super.onDestroyView();
        binding = null;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Also stops the subordinate polling, which onResume restarts.
        if (ifSupportGoogle()) googleMapView.onPause();
        else {
            if (gaoDeMapView != null) gaoDeMapView.onPause();
        }


        pauseTimer();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (ifSupportGoogle()) googleMapView.onResume();
        else {
            // Recovers the AMap view after onFragmentDisappear has nulled it. If no map instance
            // is held yet, it fetches one and applies the UI settings.
            if (gaoDeMapView == null) {
                if (binding != null) {
                    gaoDeMapView = binding.gaoDeMapView;
                }

            }
            if (gaoDeMapView != null) {
                gaoDeMapView.onResume();
                if (gaoDeMapInstance == null) {
                    gaoDeMapInstance = gaoDeMapView.getMap();
                    configureGaoDeMapUi();
                }
            }
        }

        resumeTimer();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        if (ifSupportGoogle()) googleMapView.onLowMemory();
        else {
            if (gaoDeMapView != null) gaoDeMapView.onLowMemory();
        }
    }

    //Chang working status
    public void changeIconWorkingStatus() {

        workStatusText.setText(getString(R.string.workStatus_text));
        if (UserData.getWorkingStatus() == UserData.WORKING_STATUS_WORKING) {
            iconWorkingStatus.setImageResource(R.drawable.icon_working__minigreen);
            iconWorkingStatusText.setText(getString(R.string.workStatus_working));
        } else if (UserData.getWorkingStatus() == UserData.WORKING_STATUS_BREAKING) {
            iconWorkingStatus.setImageResource(R.drawable.icon_working_miniyellow);
            iconWorkingStatusText.setText(getString(R.string.workStatus_breaking));
        } else if (UserData.getWorkingStatus() == UserData.WORKING_STATUS_OFF) { //Offworking:gray
            iconWorkingStatus.setImageResource(R.drawable.icon_working_minigray);
            iconWorkingStatusText.setText(getString(R.string.workStatus_offworking));
        }

    }

    //override the onSaveInstanceState
    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Lets the visible map view save its own state into the same bundle.
        super.onSaveInstanceState(outState);

        if (ifSupportGoogle()) googleMapView.onSaveInstanceState(outState);
        else {
            if (gaoDeMapView != null) gaoDeMapView.onSaveInstanceState(outState);
        }


    }

    //To check if the current working status is works or offworking
    private boolean checkWorkingStatus() {
        // True for both working and breaking.
        return (UserData.getWorkingStatus() != UserData.WORKING_STATUS_OFF);
    }

    /**
     * POSTs to startbreak with no parameters and no location requirement.
     */
    private void startBreak() {

        RequestQueue queue = MMS_Application.get().getRequestQueue();
        String url = UserData.getServerHost() + "startbreak";

        // Reply handling has two stages: the body is parsed as JSON, then its string status as an
        // integer. Each stage's failure gets its own dialog and toast, and neither reaches
        // parseStartBreakResponse.
        MyStringRequest r = new MyStringRequest(Request.Method.POST, url, null, response -> {

            int statusCode;
            JSONObject respObj;
            try {
                respObj = new JSONObject(response);
            } catch (Exception e) {
                retryViewShow(getString(R.string.request_error_message));
                Toast.makeText(requireContext(), "Start Break Request Read Response ERROR!", Toast.LENGTH_LONG).show();
                return;
            }

            try {
                statusCode = Integer.parseInt(respObj.getString("status"));
            } catch (Exception e) {
                retryViewShow(getString(R.string.request_error_message));
                Toast.makeText(requireContext(), "Punch in response read status code error!", Toast.LENGTH_LONG).show();
                return;
            }
            parseStartBreakResponse(statusCode, respObj);


        }, error -> {
            // Network and timeout failures show the timeout hint in the error dialog.
            retryViewShow(getString(R.string.timeout_hint));
        });

        r.setRetryPolicy(new DefaultRetryPolicy(Constants.REQUEST_TIMEOUT_MILLIS, Constants.REQUEST_RETRY_TIMES, 1));
        queue.add(r);
    }

    /**
     * Only status 0 changes state, to breaking. Status 500 and any unlisted status show the raw
     * reply JSON in the error dialog.
     */
    private void parseStartBreakResponse(int statusCode, JSONObject respObj) {
        switch (statusCode) {
            case 0://Approved!
                UserData.setWorkingStatus(UserData.WORKING_STATUS_BREAKING);
                changeIconWorkingStatus();
                Utility.generalDialog(getString(R.string.message_title), getString(R.string.startbreak_succ), requireContext());
                break;
            case 1005: //only approved user can start break
                Utility.generalDialog(getString(R.string.message_title), getString(R.string.startbreak_permission_err), requireContext());
                break;
            case 1007: //Start to break, can only be after punching in.
                Utility.generalDialog(getString(R.string.message_title), getString(R.string.startbreak_nopunchin_err), requireContext());
                break;
            case 1012:
                Utility.generalDialog(getString(R.string.message_title), getString(R.string.startbreak_lesstenhours_err), requireContext());
                break;
            case 500:
            default:
                retryViewShow(respObj.toString());
        }


    }

    /**
     * Same request shape as startBreak, against stopbreak, but nothing is sent while no fix is
     * known.
     */
    public void stopBreak() {
        if (currLocation == null) {
            return;
        }

        RequestQueue queue = MMS_Application.get().getRequestQueue();
        String url = UserData.getServerHost() + "stopbreak";

        MyStringRequest r = new MyStringRequest(Request.Method.POST, url, null, response -> {
            int statusCode;
            JSONObject respObj;
            try {
                respObj = new JSONObject(response);
            } catch (Exception e) {
                retryViewShow(getString(R.string.request_error_message));
                Toast.makeText(requireContext(), "Punch Out Request Read Response ERROR!", Toast.LENGTH_LONG).show();
                return;
            }

            try {
                statusCode = Integer.parseInt(respObj.getString("status"));
            } catch (Exception e) {

                retryViewShow(getString(R.string.request_error_message));
                Toast.makeText(requireContext(), "Punch out response read status code error!", Toast.LENGTH_LONG).show();
                return;
            }

            parseStopBreakResponse(statusCode, respObj);
            stopLoading(binding, progress);
        }, error -> {
            retryViewShow(getString(R.string.timeout_hint));
            Toast.makeText(requireContext(), "Punch out Err:" + error.getMessage(), Toast.LENGTH_LONG).show();

        });

        r.setRetryPolicy(new DefaultRetryPolicy(Constants.REQUEST_TIMEOUT_MILLIS, Constants.REQUEST_RETRY_TIMES, 1));
        queue.add(r);
    }

    /**
     * Only status 0 changes state, back to working. Status 500 and unlisted statuses show nothing
     * here.
     */
    private void parseStopBreakResponse(int statusCode, JSONObject respObj) {
        switch (statusCode) {
            case 0://Approved!
                UserData.setWorkingStatus(UserData.WORKING_STATUS_WORKING);
                changeIconWorkingStatus();
                Utility.generalDialog(getString(R.string.message_title), getString(R.string.stopbreak_succ), requireContext());
                break;
            case 1008:
                Utility.generalDialog(getString(R.string.message_title), getString(R.string.stopbreak_nobreakin_err), requireContext());
                break;
            case 1012:
                Utility.generalDialog(getString(R.string.message_title), getString(R.string.stopbreak_lesstenhours_err), requireContext());
                break;
            case 500:
                break;
            default:

        }


    }

    /**
     * Posts the shift type, the current fix and the device's UTC offset in hours. Without a fix it
     * returns before starting the spinner.
     */
    private void punchIn(String shiftType) {
        if (currLocation == null) {
            return;
        }

        startLoading(binding.getRoot(), progress);

        RequestQueue queue = MMS_Application.get().getRequestQueue();
        String url = UserData.getServerHost() + "punchin";

        Map<String, String> params = new HashMap<String, String>();
        params.put("shift_type", shiftType);
        params.put("punch_in_longitude", currLocation.getLongitude() + "");
        params.put("punch_in_latitude", currLocation.getLatitude() + "");
        // The offset is computed when the request is built, so it follows the device time zone at
        // that moment.
        params.put("timezone_offset", Utility.getLocalTimeZoneToUTCOffsetInHours() + "");

        MyStringRequest r = new MyStringRequest(Request.Method.POST, url, params, response -> {

            int statusCode;
            JSONObject respObj;
            try {
                respObj = new JSONObject(response);
            } catch (Exception e) {
                retryViewShow(getString(R.string.request_error_message));
                Toast.makeText(requireContext(), "Punch In Request Read Response ERROR!", Toast.LENGTH_LONG).show();
                return;
            }

            try {
                statusCode = Integer.parseInt(respObj.getString("status"));
            } catch (Exception e) {
                retryViewShow(getString(R.string.request_error_message));
                Toast.makeText(requireContext(), "Punch in response read status code error!", Toast.LENGTH_LONG).show();
                return;
            }
            parsePunchInResponse(statusCode, respObj);
            stopLoading(binding, progress);

        }, error -> {
            retryViewShow(getString(R.string.timeout_hint));
            stopLoading(binding, progress);

        });

        r.setRetryPolicy(new DefaultRetryPolicy(Constants.REQUEST_TIMEOUT_MILLIS, Constants.REQUEST_RETRY_TIMES, 1));
        queue.add(r);

    }

    /**
     * A punch-out by a working or breaking user skips the shift choice and goes to a confirmation
     * dialog that punches out with shift "-1". Every punch-in, and a punch-out while off, shows
     * the three-shift sheet instead.
     */
    private void showShiftBottomActionSheet(boolean isPunchIn) {
        if (!isPunchIn && (UserData.getWorkingStatus() == UserData.WORKING_STATUS_WORKING || UserData.getWorkingStatus() == UserData.WORKING_STATUS_BREAKING)) { //worker will be directly be punch out here
            AlertDialog.Builder builder1 = new AlertDialog.Builder(requireContext());
            builder1.setMessage(R.string.punch_out_confirmation).setTitle(getString(R.string.message_title));
            builder1.setPositiveButton(getString(R.string.punch_out_btn), (dialogInterface, i) -> {
                punchOut("-1",null, true);
                dialogInterface.dismiss();

            });
            builder1.setNeutralButton(getString(R.string.cancel_btn), (dialogInterface, i) -> dialogInterface.dismiss());
            AlertDialog alert1 = builder1.create();
            alert1.show();

        } else {
            final BottomSheetDialog bottomActionSheet = new BottomSheetDialog(requireContext());
            View view = LayoutInflater.from(requireContext()).inflate(R.layout.shift_bottom_sheet_action, null);
            // This map is stored by parseProject from the project reply; the three start-time keys
            // read below come from it.
            Map<String, Object> currProjectParamsMap = UserData.getCurrProjectObject();

            TextView btn1 = view.findViewById(R.id.bottom_action_sheet_btn_morning);
            // Each button shows its shift label plus the project start time in 12-hour form. It
            // passes the shift value from UserData to punchBtnClicked.
            btn1.setText(getString(R.string.DAY_SHIFT) + " " + Utility.convert24HTo12HFormat(currProjectParamsMap.get("start_time_1").toString()));
            btn1.setOnClickListener(view1 -> {
                bottomActionSheet.dismiss();
                punchBtnClicked(isPunchIn, UserData.getTimesheetShiftValueByKey("DAY_SHIFT"));
            });

            TextView btn2 = view.findViewById(R.id.bottom_action_sheet_btn_mid);
            btn2.setText(getString(R.string.MID_SHIFT) + " " + Utility.convert24HTo12HFormat(currProjectParamsMap.get("start_time_3_mid").toString()));
            btn2.setOnClickListener(view1 -> {
                bottomActionSheet.dismiss();
                punchBtnClicked(isPunchIn, UserData.getTimesheetShiftValueByKey("MID_SHIFT"));
            });

            TextView btn3 = view.findViewById(R.id.bottom_action_sheet_btn_night);
            btn3.setText(getString(R.string.NIGHT_SHIFT) + " " + Utility.convert24HTo12HFormat(currProjectParamsMap.get("start_time_2").toString()));
            btn3.setOnClickListener(view1 -> {
                bottomActionSheet.dismiss();
                punchBtnClicked(isPunchIn, UserData.getTimesheetShiftValueByKey("NIGHT_SHIFT"));
            });

            TextView btnCancel = view.findViewById(R.id.bottom_action_sheet_btn_cancel);
            btnCancel.setOnClickListener(view1 -> {
                bottomActionSheet.dismiss();
            });

            bottomActionSheet.setContentView(view);
            bottomActionSheet.show();

        }
    }

    /**
     * Routes a chosen shift either to punchIn or to a punch-out that shows the allocate hint on
     * success.
     */
    private void punchBtnClicked(boolean isPunchIn, String shiftType) {

        if (isPunchIn) {
            punchIn(shiftType);
        } else {
            punchOut(shiftType, null, true);
        }

    }

    private void parsePunchInResponse(int statusCode, JSONObject respObj) {
        switch (statusCode) {
            case 0://Approved!
                // Takes working_status from the reply when present, otherwise working.
                UserData.setWorkingStatus(respObj.optInt("working_status", UserData.WORKING_STATUS_WORKING));
                changeIconWorkingStatus();

                // Check if punched in out of range
                boolean isOutOfRange = respObj.optBoolean("out_of_range", false);

                // out_of_range, false by default, selects which success message is shown.
                Utility.generalDialog(
                        getString(R.string.message_title),
                        getString(isOutOfRange ? R.string.punch_in_success_out_of_range : R.string.punch_in_success_in_range),
                        requireContext()
                );
                break;
            case 1005:
                Utility.generalDialog(getString(R.string.message_title), getString(R.string.punch_in_not_fully_approved_err), requireContext());
                break;
            case 1007:
                Utility.generalDialog(getString(R.string.message_title), getString(R.string.punch_in_redundunt_err), requireContext());

                break;
            case 1008:
                Utility.generalDialog(getString(R.string.message_title), getString(R.string.punch_in_range_err), requireContext());

                break;
            case 1012:
                Utility.generalDialog(getString(R.string.message_title), getString(R.string.punch_in_already_today), requireContext());
                break;
            case 1017:
                Utility.generalDialog(getString(R.string.message_title), getString(R.string.punch_too_often), requireContext());
                break;
            case 1000: //No user object
                Utility.generalDialog(getString(R.string.message_title), getString(R.string.punch_in_user_err), requireContext());
                break;
            case 500:
            default:
                // Status 500 and unlisted statuses show the raw reply JSON.
                retryViewShow(respObj.toString());
        }
    }

    /**
     * Callback for punchOut callers. It receives true whenever the reply parsed to a status,
     * whatever that status was, and false on a network error. It is not called when the reply
     * fails to parse.
     */
    public interface PunchOutCompletionBlock {
        void onCompletion(boolean isSuccess);
    }

    /**
     * Sends the punch-out with shift, current fix and UTC offset. The binding checks let it run
     * after the view is gone. Without a fix it returns at once, and the completion block is never
     * called.
     */
    public void punchOut(String shiftType, PunchOutCompletionBlock completeBlock, boolean showAllocatePayHint) {
        if (currLocation == null) {
            return;
        }

        if (binding != null) startLoading(binding.getRoot(), progress);

        RequestQueue queue = MMS_Application.get().getRequestQueue();
        String url = UserData.getServerHost() + "punchout";

        Map<String, String> params = new HashMap<String, String>();
        params.put("shift_type", shiftType);
        params.put("punch_out_longitude", currLocation.getLongitude() + "");
        params.put("punch_out_latitude", currLocation.getLatitude() + "");
        params.put("timezone_offset", Utility.getLocalTimeZoneToUTCOffsetInHours() + "");

        MyStringRequest r = new MyStringRequest(Request.Method.POST, url, params, response -> {
            int statusCode;
            JSONObject respObj;
            try {
                respObj = new JSONObject(response);
            } catch (Exception e) {
                retryViewShow(getString(R.string.request_error_message));
                Toast.makeText(requireContext(), "Punch Out Request Read Response ERROR!", Toast.LENGTH_LONG).show();
                return;
            }

            try {
                statusCode = Integer.parseInt(respObj.getString("status"));
            } catch (Exception e) {
                retryViewShow(getString(R.string.request_error_message));
                Toast.makeText(requireContext(), "Punch out response read status code error!", Toast.LENGTH_LONG).show();
                return;
            }

            parsePunchOutResponse(statusCode, respObj, showAllocatePayHint);

            if(completeBlock != null) completeBlock.onCompletion(true);
            if(binding != null) {
                stopLoading(binding, progress);
            }

        }, error -> {
            retryViewShow(getString(R.string.timeout_hint));
            if(completeBlock != null) completeBlock.onCompletion(false);
            Toast.makeText(requireContext(), "Punch out Err:" + error.getMessage(), Toast.LENGTH_LONG).show();
            if(binding != null) {
                stopLoading(binding, progress);
            }
        });

        r.setRetryPolicy(new DefaultRetryPolicy(Constants.REQUEST_TIMEOUT_MILLIS, Constants.REQUEST_RETRY_TIMES, 1));
        queue.add(r);
    }

    /**
     * Success marks the user off. The success dialog, whose completion calls
     * MainActivity.gotoTimesheetAndAllocate, appears only when showAllocatePayHint is true, so
     * forced punch-outs show nothing.
     */
    private void parsePunchOutResponse(int statusCode, JSONObject respObj, boolean showAllocatePayHint) {
        switch (statusCode) {
            case 0://Approved!
                UserData.setWorkingStatus(UserData.WORKING_STATUS_OFF);
                changeIconWorkingStatus();
                if(showAllocatePayHint) {
                    String POSuccessMessage = getString(R.string.punch_out_success_message);
                    POSuccessMessage += "\n" + getString(R.string.punch_out_success_allocate_hint);
                    Utility.generalDialogWithCompletion(getString(R.string.message_title), POSuccessMessage, requireContext(), MainActivity::gotoTimesheetAndAllocate);
                }
                break;
            case 1008:
                Utility.generalDialog(getString(R.string.message_title), getString(R.string.punch_out_range_err), requireContext());
                break;
            case 1000:
                Utility.generalDialog(getString(R.string.message_title), getString(R.string.punch_in_user_err), requireContext());
                break;
            case 1017:
                Utility.generalDialog(getString(R.string.message_title), getString(R.string.punch_too_often), requireContext());
                break;
            case 1007:
                Utility.generalDialog(getString(R.string.message_title), getString(R.string.punch_in_already_today), requireContext());
                break;
            // Status 500 and unlisted statuses show nothing.
            case 500:
                break;
            default:

        }
    }

    /**
     * Returns true only when fine location is granted and, on Android 10 (Q) or later, background
     * location too. A missing background grant leads to the app settings page. A missing fine
     * grant either shows the dialog first or launches the system request.
     */
    private boolean checkPermission() {
        // Permission of Location/GPS & background Location
        if (ContextCompat.checkSelfPermission(requireContext(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q)
                if (ActivityCompat.checkSelfPermission(requireContext(), Manifest.permission.ACCESS_BACKGROUND_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                    showPermissionDialog(
                            getString(R.string.permission_title),
                            getString(R.string.background_permission_request_message),
                            (dialog, which) -> gotoAPPSettings());
                    return false;
                }

            return true;
        } else {
            // The registered ActivityResultCallback gets the result of this request.
            // fine permission
            if (shouldShowRequestPermissionRationale(Manifest.permission.ACCESS_FINE_LOCATION)) {
                showPermissionDialog(
                        getString(R.string.permission_title),
                        getString(R.string.background_permission_request_message),
                        (dialog, which) -> gotoAPPSettings());

            } else {
                requestPermissionLauncher.launch(
                        Manifest.permission.ACCESS_FINE_LOCATION);
            }

        }
        return false;

    }


    /**
     * Defined as a field initializer because a fragment must register result launchers before it
     * is created.
     */
    private final ActivityResultLauncher<String> requestPermissionLauncher = registerForActivityResult(new ActivityResultContracts.RequestPermission(), isGranted -> {
        if (isGranted) {
            if (ifSupportGoogle()) {
                googleMapInstance.setMyLocationEnabled(true);
                // onMapReady returned before subscribing while the permission was missing
                UserData.subscribe(this);
            } else gaoDeMapInstance.setMyLocationEnabled(true);
            // After fine location is granted, background location is requested separately through
            // the parent activity with MY_BACKGROUND_LOCATION_REQUEST, and then updates start.
            ActivityCompat.requestPermissions((Activity) this.parentContext, new String[]{Manifest.permission.ACCESS_BACKGROUND_LOCATION}, MY_BACKGROUND_LOCATION_REQUEST);
            startLocationUpdates("PunchFragment->ActivityResultLauncher->800");
        } else {
            // Denial shows the same settings dialog as checkPermission.
            showPermissionDialog(
                    getString(R.string.permission_title),
                    getString(R.string.background_permission_request_message),
                    (diag, which) -> gotoAPPSettings());
        }
    });
    /**
     * Opens this app's system details page through a package: URI, where the permission can be
     * granted by hand.
     */
    private void gotoAPPSettings() {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        Uri uri = Uri.fromParts("package", parentContext.getPackageName(), null);
        intent.setData(uri);
        startActivity(intent);
    }

    /**
     * Builds a one-button dialog; clickHandler runs when OK is tapped.
     */
    private void showPermissionDialog(String title, String message, DialogInterface.OnClickListener clickHandler) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage(message).setTitle(title);
        builder.setPositiveButton(getString(R.string.ok_btn), clickHandler);
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {

        // Subscription on the Google path happens here, and only when fine or coarse location is
        // already granted. Without either one, this returns before subscribing, and the
        // permission launcher subscribes once fine location is granted.
        if (!ifSupportGoogle()) return;
        googleMapInstance = googleMap;
        googleMapInstance.getUiSettings().setZoomControlsEnabled(true);

        // If we have the permission for location, then we should enable the my location switch for GoogleMap.
        if (ActivityCompat.checkSelfPermission(requireContext(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                || ActivityCompat.checkSelfPermission(requireContext(), Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            googleMapInstance.setMyLocationEnabled(true);
        } else {
            return;
        }

        // The spinner stays up until onUserAuthenticated stops it.
        startLoading(binding.getRoot(), progress);
        // Load the project basic info
        UserData.subscribe(this);
    }

    /**
     * Draws one marker and the work-zone circle at workLocation. Both are added, not replaced, so
     * the map must be cleared first, as onUserAuthenticated does before fetching the project.
     */
    public void addProjectMarkers() {
        if (workLocation == null) return;


        if (ifSupportGoogle()) {
            MarkerOptions marker = new MarkerOptions().position(new LatLng(workLocation.getLatitude(), workLocation.getLongitude())).title(UserData.getProjectTitle());

            // adding marker
            Marker mk = googleMapInstance.addMarker(marker);

            projectMarkerList.add(mk);
            // Users with privilege below 4 also get the camera moved to the project at zoom 13.5.
            if(UserData.getPrivilege() < 4)
                googleMapInstance.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(workLocation.getLatitude(), workLocation.getLongitude()), 13.5f));

            // The drawn radius is the zone radius minus 20 m; a 200 m zone draws a 180 m circle,
            // while checkDistance tests against the full 200 m.
            workRangeForGoogle = googleMapInstance.addCircle(new CircleOptions()
                    .center(new LatLng(workLocation.getLatitude(), workLocation.getLongitude()))
                    .radius(UserData.getWorkZoneRadius() - 20)
                    .strokeColor((getResources().getColor(R.color.mino_orange)))
                    .fillColor(getResources().getColor(R.color.mino_orange_transparent)));
            workRangeForGoogle.setStrokeWidth(2);
        } else {
            com.amap.api.maps.model.MarkerOptions markerOption = new com.amap.api.maps.model.MarkerOptions()
                    .position(new com.amap.api.maps.model.LatLng(workLocation.getLatitude(), workLocation.getLongitude()))
                    .title(UserData.getProjectTitle());
            com.amap.api.maps.model.Marker mk = gaoDeMapInstance.addMarker(markerOption);
            projectMarkerList.add(mk);
            if(UserData.getPrivilege() < 4)
                gaoDeMapInstance.moveCamera(com.amap.api.maps.CameraUpdateFactory.newLatLngZoom(new com.amap.api.maps.model.LatLng(workLocation.getLatitude(), workLocation.getLongitude()), 13.5f));


            com.amap.api.maps.model.CircleOptions circleOptions = new com.amap.api.maps.model.CircleOptions();
            circleOptions.center(new com.amap.api.maps.model.LatLng(workLocation.getLatitude(), workLocation.getLongitude()))
                    .radius(UserData.getWorkZoneRadius() - 20)//设置半径单位为米
                    .fillColor(getResources().getColor(R.color.mino_orange_transparent))//设置填充颜色
                    .strokeColor(getResources().getColor(R.color.mino_orange));

            // The AMap path draws with the same reduced radius and stroke width.
            workRangeForGaoDe = gaoDeMapInstance.addCircle(circleOptions);
            workRangeForGaoDe.setStrokeWidth(2);//设置边框宽度
        }

    }

    /**
     * Casts each stored marker using the same provider check that chose its type when it was
     * added. clear() then wipes every overlay on the map, including the circle and the subordinate
     * markers.
     */
    public void removeProjectMarker() {
        for (Object item : projectMarkerList) {
            if (ifSupportGoogle())
                ((Marker) item).remove();
            else ((com.amap.api.maps.model.Marker) item).remove();
        }
        if (ifSupportGoogle())
            googleMapInstance.clear();
        else gaoDeMapInstance.clear();
        projectMarkerList.clear();
    }

    /**
     * Needs a circle already drawn by addProjectMarkers on the current map path.
     */
    public void removeCirle() {
        if (ifSupportGoogle()) workRangeForGoogle.remove();
        else workRangeForGaoDe.remove();
    }

    private void retryViewShow(String msg) {
        Utility.generalDialog(getString(R.string.error_title), msg, requireContext());
    }

    /**
     * Fetches subordinates and redraws their markers. It is skipped until authentication succeeds
     * and while no view exists.
     */
    private void updateSubordinates() {
        if (!isAuthenticated || binding == null) {
            return;
        }

        RequestQueue queue = MMS_Application.get().getRequestQueue();
        String url = UserData.getServerHost() + "subordinates";

        MyStringRequest r = new MyStringRequest(Request.Method.GET, url, null, response -> {
            JSONObject respObj;

            try {

                respObj = new JSONObject(response);
                int statusCode = respObj.getInt("status");

                // server_time serves as "now", so marker age compares two server timestamps rather
                // than using the device clock. Both are parsed with the same pattern in the
                // device's default time zone.
                String server_time = respObj.getString("server_time");
                SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                Date timeInFormat = dateFormat.parse(server_time);
                long now = timeInFormat.getTime();

                // On successful status
                if (statusCode == 0) {

                    // Old markers are removed only on status 0, so a failed poll leaves the
                    // previous markers on screen.
                    for (Marker item : markerList) {
                        item.remove();
                    }
                    markerList.clear();
                    // Each subordinate needs working_status, latest_latitude, latest_longitude,
                    // first_name and last_name. A missing key throws and ends the loop.
                    JSONArray subs = respObj.getJSONArray("subordinates");
                    for (int i = 0; i < subs.length(); i++) {
                        JSONObject sub = subs.getJSONObject(i);
                        int working_status = Integer.parseInt(sub.getString("working_status"));
                        String latest_latitude = sub.getString("latest_latitude");
                        String latest_longitude = sub.getString("latest_longitude");
                        String user_name = sub.getString("first_name") + " " + sub.getString("last_name");

                        // Entries whose coordinates are the text "null" are skipped. Markers are
                        // built only on the Google path, so the AMap path draws no subordinates.
                        if (!latest_latitude.equals("null") && !latest_longitude.equals("null")) {
                            if (ifSupportGoogle()) {
                                MarkerOptions marker = new MarkerOptions().position(new LatLng(Double.parseDouble(latest_latitude), Double.parseDouble(latest_longitude))).title(user_name);

                                // Changing marker icon
                                if (working_status == UserData.WORKING_STATUS_WORKING) {          //On-work
                                    // A working user's marker is red when there is no tracking
                                    // time or the time is more than 300 s older than server_time,
                                    // and green otherwise. For example, server 12:10:00 and
                                    // tracking 12:04:30 gives 330 s, so red.
                                    String latestTrackingTimeNode = sub.getString("latest_tracking_time");
                                    if (latestTrackingTimeNode.equals("null")) {
                                        marker.icon(BitmapDescriptorFactory.fromResource(R.drawable.icon_working_minired));
                                    } else {
                                        Date latestTrackingTime = dateFormat.parse(latestTrackingTimeNode);
                                        long latestTime = latestTrackingTime.getTime();
                                        long coordinateSeconds = (now - latestTime) / 1000;

                                        if (coordinateSeconds > 5 * 60)
                                            marker.icon(BitmapDescriptorFactory.fromResource(R.drawable.icon_working_minired));
                                        else
                                            marker.icon(BitmapDescriptorFactory.fromResource(R.drawable.icon_working__minigreen));
                                    }

                                } else if (working_status == UserData.WORKING_STATUS_BREAKING) {    //On-Break
                                    marker.icon(BitmapDescriptorFactory.fromResource(R.drawable.icon_working_miniyellow));

                                } else if (working_status == UserData.WORKING_STATUS_OFF) {
                                    marker.icon(BitmapDescriptorFactory.fromResource(R.drawable.icon_working_minigray));
                                }

                                Marker mk = googleMapInstance.addMarker(marker);

                                markerList.add(mk);
                            }

                        }
                    }
                }
            } catch (Exception e) {
                // An exception stops the loop; markers added before it stay on the map.
                e.printStackTrace();
            }
        }, error -> {
            Toast.makeText(requireContext(), "Get subordinates Err: " + error.getMessage(), Toast.LENGTH_LONG).show();
        });

        r.setRetryPolicy(new DefaultRetryPolicy(Constants.REQUEST_TIMEOUT_MILLIS, Constants.REQUEST_RETRY_TIMES, 1));
        queue.add(r);
    }

    //User Data methods
    @Override
    public void startingAuthentication() {
        // Call when starting authentication
        if (binding == null) return;
        startLoading(binding.getRoot(), progress);
    }

    @Override
    public void onUserAuthenticated(boolean isValid) {
        // Call when authentication finished
        isAuthenticated = isValid;
        // isAuthenticated is stored before the binding check, so location fixes are gated
        // correctly even when no view exists.
        if (binding == null) return;
        stopLoading(binding, progress);
        if (isValid) {
            // Clearing the map before the project reload keeps markers and circles from the
            // previous project from piling up.
            if (ifSupportGoogle()) googleMapInstance.clear();
            else gaoDeMapInstance.clear();
            getProjectLocation();

            // Uses whatever fix is held now. workLocation may still be from the previous project,
            // or null, until the project reply arrives.
            checkDistance(currLocation);

            if (UserData.getPrivilege() >= 5) {
                punchBtn.setVisibility(View.INVISIBLE);
                punchOutBtn.setVisibility(View.INVISIBLE);
                rangeLabel.setText("Administrator role: Overview Mode");

                //Center the US on the map
                if (ifSupportGoogle())
                    googleMapInstance.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(40.7841, -95.8161), 3.2f));
                else
                    gaoDeMapInstance.moveCamera(com.amap.api.maps.CameraUpdateFactory.newLatLngZoom(new com.amap.api.maps.model.LatLng(40.7841, -95.8161), 3.2f));

                // Admin users only view the map, so location updates are stopped for them.
                stopLocationUpdates();
            } else {
                punchBtn.setVisibility(View.VISIBLE);
                punchOutBtn.setVisibility(View.VISIBLE);
                // Listeners are set again on each successful authentication. setOnClickListener
                // replaces the previous one, so they do not stack.
                punchBtn.setOnClickListener(view -> showShiftBottomActionSheet(true));
                punchOutBtn.setOnClickListener(view -> showShiftBottomActionSheet(false));

                changeIconWorkingStatus();
                startLocationUpdates("PunchFragment->onUserAuthenticated->1010");
            }
        } else {
            // Failed authentication punches out a working or breaking user (only if a fix exists),
            // then stops updates.
            if (UserData.getWorkingStatus() == UserData.WORKING_STATUS_WORKING || UserData.getWorkingStatus() == UserData.WORKING_STATUS_BREAKING) {
                punchOut("-1", null, false);
            }
            stopLocationUpdates();
        }

    }

    /**
     * Sends a GET for the current project id. The reply goes to parseProject, and both the error
     * path and the parse-failure branches stop the spinner.
     */
    private void getProjectLocation() {
        startLoading(binding.getRoot(), progress);
        RequestQueue queue = MMS_Application.get().getRequestQueue();

        String URL = UserData.getServerHost() + "project?";
        String complexedURL = URL + "projectId=" + UserData.getProject();

        MyStringRequest r = new MyStringRequest(Request.Method.GET, complexedURL, null,
                response -> {
                    JSONObject respObj;
                    int statusCode;
                    try {
                        respObj = new JSONObject(response);
                    } catch (Exception e) {
                        retryViewShow(R.string.error_retry_hint);
                        Toast.makeText(requireContext(), "getProjectLocation" + getString(R.string.str_2_obj_err), Toast.LENGTH_LONG).show();
                        stopLoading(binding, progress);
                        return;
                    }

                    try {
                        statusCode = Integer.parseInt(respObj.getString("status"));
                    } catch (Exception e) {
                        retryViewShow(R.string.error_retry_hint);
                        Toast.makeText(requireContext(), "GetProjectLocation" + getString(R.string.status_code_read_err), Toast.LENGTH_LONG).show();
                        stopLoading(binding, progress);
                        return;
                    }

                    parseProject(statusCode, respObj);
                    stopLoading(binding, progress);
                },
                error -> {
                    retryViewShow(R.string.error_retry_hint);
                    Toast.makeText(requireContext(), "GetProjectLocation Err: " + error.getMessage(), Toast.LENGTH_LONG).show();
                    stopLoading(binding, progress);
                });
        r.setRetryPolicy(new DefaultRetryPolicy(Constants.REQUEST_TIMEOUT_MILLIS, Constants.REQUEST_RETRY_TIMES, 1));
        queue.add(r);
    }

    private void parseProject(int statusCode, JSONObject respObj) {
        switch (statusCode) {
            case 0://Approved!
                try {
                    // Only the first element of the project array is used.
                    JSONObject proj = (JSONObject) respObj.getJSONArray("project").get(0);
                    long responseRadius = proj.optLong("working_zone_radius", 0);
                    // A missing, zero or negative radius falls back to
                    // Constants.DEFAULT_WORK_ZONE_RADIUS; a missing key, for instance, gives
                    // optLong's default of 0.
                    UserData.setWorkZoneRadius(responseRadius <= 0 ? Constants.DEFAULT_WORK_ZONE_RADIUS : responseRadius);

                    // All project fields are copied into a map for UserData; the shift sheet later
                    // reads its start times from that map.
                    Map<String, Object> currProjMap = new HashMap<>();
                    Iterator<String> keys = proj.keys();
                    while (keys.hasNext()) {
                        String key = keys.next();
                        currProjMap.put(key, proj.get(key));
                    }

                    UserData.setCurrProjectObject(currProjMap);

                    String curProjID = proj.getString("id");
                    double proj_lat = Double.parseDouble(proj.getString("proj_latitude"));
                    double proj_log = Double.parseDouble(proj.getString("proj_longitude"));
                    String proj_name = proj.getString("proj_name");
                    UserData.setProjectLat(proj_lat);
                    UserData.setProjectLon(proj_log);
                    UserData.setProjectTitle(proj_name);

                    UserData.setProjectNoonBreakMinutes(proj.getInt("meal_break_time")); //mealbreak
                    UserData.setProjectDinnerBreakMinutes(proj.getInt("dinner_break_time"));

                    // Built from the UserData values just stored, so the distance check and the
                    // markers use the same coordinates.
                    workLocation = new Location("");
                    workLocation.setLatitude(UserData.getProjectLat());
                    workLocation.setLongitude(UserData.getProjectLon());

                    addProjectMarkers();

                    allProjects.clear();
                    String projItem;
                    JSONArray allProjects_parameter = respObj.getJSONArray("allProjects");

                    // Any project with id "0" is skipped, so allProjects holds the remaining
                    // projects in reply order.
                    for (int i = 0; i < allProjects_parameter.length(); i++) {
                        JSONObject o = (JSONObject) allProjects_parameter.get(i);

                        //Filter out the project with id 0
                        if (o.getString("id").equals("0")) {
                            continue;
                        }

                        Map<String, String> projObj = new HashMap<>();

                        projObj.put("id", o.getString("id"));
                        projObj.put("proj_name", o.getString("proj_name"));
                        projObj.put("proj_us_num", o.getString("proj_us_num"));
                        allProjects.add(projObj);
                    }

                    ArrayList<String> projectVarNames = new ArrayList<String>();

                    int currProjectPosi = 0;

                    // Every map added above has proj_name, so projectVarNames stays index-aligned
                    // with allProjects, which onItemSelected relies on. If curProjID is not found,
                    // the spinner starts at position 0.
                    for (int i = 0; i < allProjects.size(); i++) {
                        Map<String, String> proj_ = allProjects.get(i);

                        if (proj_.containsKey("proj_name")) {
                            projItem = proj_.get("proj_us_num") + "  " + proj_.get("proj_name");
                            projectVarNames.add(projItem);

                            if (proj_.get("id").equals(curProjID)) {
                                currProjectPosi = i;
                            }
                        }
                    }
                    // Each row reads as proj_us_num, two spaces, then proj_name.
                    ArrayAdapter<String> adapter = new ArrayAdapter<String>(getContext(), android.R.layout.simple_spinner_item, projectVarNames);
                    adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                    projectSelector.setAdapter(adapter);
                    projectSelector.setSelection(currProjectPosi);


                    // Both setSelection and later user picks reach this listener. Picking the
                    // current project sends nothing; any other id requests a switch.
                    projectSelector.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                        @Override
                        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                            String selectedProjID = allProjects.get(position).get("id");
                            if (!curProjID.equals(selectedProjID)) {
                                requestSwitchProject(selectedProjID);
                            }
                        }

                        @Override
                        public void onNothingSelected(AdapterView<?> parent) {

                        }
                    });

                } catch (Exception e) {
                    retryViewShow(R.string.error_retry_hint);
                    Toast.makeText(requireContext(), "ParseProject Err: " + e.getMessage(), Toast.LENGTH_LONG).show();
                }

                break;
            // Status 1013 opens the login screen and disables punching; status 500 disables
            // punching after an error dialog.
            case 1013:
                startActivity(new Intent(requireContext(), LoginActivity.class));
                setEnablePunchBtns(false);
                break;
            case 500:
                retryViewShow(R.string.error_retry_hint);
                Toast.makeText(requireContext(), "Query Error", Toast.LENGTH_LONG).show();
                setEnablePunchBtns(false);
                break;
            default:
                Toast.makeText(requireContext(), "Should not see this line!", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * PUTs the JSON body {"toProject": id} to appChangeUserProject, and the reply is already a
     * JSONObject.
     */
    private void requestSwitchProject(String toProjectID) {

        startLoading(binding.getRoot(), progress);
        RequestQueue queue = MMS_Application.get().getRequestQueue();
        String baseURL = UserData.getServerHost() + "appChangeUserProject";
        JSONObject params = new JSONObject();
        try {
            params.put("toProject", toProjectID);
        } catch (Exception excep) {
            Toast.makeText(getActivity(), "requestSwitchProject->Build params error!", Toast.LENGTH_LONG).show();
            return;
        }

        MyJsonRequest jsonRequest = new MyJsonRequest(Request.Method.PUT, baseURL, params,
                response -> {
                    int statusCode;

                    try {
                        statusCode = Integer.parseInt(response.getString("status"));
                    } catch (Exception e) {
                        Toast.makeText(getActivity(), "requestSwitchProject response status code reading error!", Toast.LENGTH_LONG).show();
                        return;
                    }


                    parseProjectSwitching(statusCode, response);
                    stopLoading(binding, progress);
                }, error -> {
            Toast.makeText(getActivity(), "requestSwitchProject 404 error!", Toast.LENGTH_LONG).show();
            stopLoading(binding, progress);
        });

        jsonRequest.setRetryPolicy(new DefaultRetryPolicy(Constants.REQUEST_TIMEOUT_MILLIS, Constants.REQUEST_RETRY_TIMES, 1)); //10 seconds

        queue.add(jsonRequest);
    }

    private void parseProjectSwitching(int statusCode, JSONObject respObj) {

        switch (statusCode) {
            // Success runs UserData.tryLogin again with the stored email and password; both
            // completion callbacks are empty.
            case 0://Approved!
                //Once the project switching succeeds, we reload all related info again.
                UserData.tryLogin(UserData.getEmail(), UserData.getPassword(), false, getContext(), (isSuccess) -> {
                }, (isSuccess) -> {
                });
                break;
            case 1000://DB error
                Utility.generalDialog(getString(R.string.message_title), "Operation failed! DB error, please contact the developer.", requireContext());
                break;
            case 1015:
                //Switch project when working
                Utility.generalDialog(getString(R.string.message_title), getString(R.string.switch_project_when_working), requireContext());
                break;
            // Any status without its own case shows invalid_operation.
            default://Invalid operation;
                Utility.generalDialog(getString(R.string.message_title), getString(R.string.invalid_operation), requireContext());
                break;
        }

    }

    private void retryViewShow(int msgIdx) {
    }
}

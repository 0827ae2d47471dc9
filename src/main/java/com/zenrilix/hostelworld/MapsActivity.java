/*
 * Shows hostel or hotel listings stored in Firebase Realtime Database as markers on a Google map.
 * It finds them with a GeoFire radius query, and the `type` field ("Hostel" by default, or
 * "Hotel") picks which GeoFire node and which listing node are read. Each doGeoQuery call drops
 * the previous query's listeners, clears the map and starts a new query whose onKeyEntered
 * callbacks add one marker per key, tagged with that key. Clicking a marker reads the listing
 * stored under the tag and shows its details with sign-in, sign-out, booking and delete controls.
 * Delete is enabled only when the signed-in email equals the listing's email. A one-time download
 * of the "cities" node fills the autocomplete used by the search dialog, which re-centres the
 * query on the chosen city.
 */
package com.zenrilix.hostelworld;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.Snackbar;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.zenrilix.hostelworld.Entity.City;
import com.zenrilix.hostelworld.Entity.DaromItem;
import com.firebase.geofire.GeoFire;
import com.firebase.geofire.GeoLocation;
import com.firebase.geofire.GeoQuery;
import com.firebase.geofire.GeoQueryEventListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.firebase.FirebaseApp;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class MapsActivity extends FragmentActivity implements OnMapReadyCallback, GeoQueryEventListener, GoogleMap.OnMarkerClickListener {

    /**
     * GeoFire location nodes, one per listing type; getFlatGeofire picks one from `type`.
     */
    public static final String HOTEL_GEOFIRE = "hotelgeofire";
    public static final String HOSTEL_GEOFIRE = "hostelgeofire";
    /**
     * Listing detail nodes, keyed the same way as the GeoFire nodes so a marker tag finds its
     * listing.
     */
    public static final String FIREBASE_HOTELS_ADDED = "renthotels";
    public static final String FIREBASE_HOSTELS_ADDED = "renthostels";
    private GoogleMap mMap;
    private FirebaseAuth mAuth;

    private GeoFire geoFire;
    /**
     * Replaced on every doGeoQuery; kept so its listeners can be removed before the next query and
     * in onStop.
     */
    private GeoQuery geoQuery;
    /**
     * Starting centre, used by the first query in onMapReady before a city or location is chosen.
     * Replaced by getLocation and by city search.
     */
    private GeoLocation geoLocation = new GeoLocation(1, 1);
    /**
     * GeoFire radii are in kilometres, so 40000 reaches around the whole globe from any centre.
     */
    private int radius = 40000;
    private FirebaseAuth.AuthStateListener mAuthListener;
    private ValueEventListener mConnectedListener;
    private FirebaseAuth auth;

    private InterstitialAd mInterstitialAd;
    GPSTracker gps;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_maps);
        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
        mapFragment.getMapAsync(this);
        FirebaseDatabase database = FirebaseDatabase.getInstance();
        // Field initialisers have already run here, so `type` is "Hostel" and this starts on the
        // hostel GeoFire node.
        DatabaseReference ref = database.getReference(getFlatGeofire());
        geoFire = new GeoFire(ref);

        // Runs asynchronously; until it finishes `cities` is empty and the search autocomplete
        // offers nothing.
        DownloadCities();

        FloatingActionButton fabAdd = findViewById(R.id.fabAdd);
        fabAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getApplication().getBaseContext(), AddItemActivity.class);
                startActivity(intent);
            }
        });
        FloatingActionButton fabSearch = findViewById(R.id.fabSearch);
        fabSearch.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                final AlertDialog.Builder builder = new AlertDialog.Builder(MapsActivity.this);
                LayoutInflater inflater = getLayoutInflater();
                View dialogLayout = inflater.inflate(R.layout.city_dialog, null);
                final RadioButton rbHostel = dialogLayout.findViewById(R.id.radioHostel);
                final RadioButton rbHotel = dialogLayout.findViewById(R.id.radioHotel);

                final AutoCompleteTextView textViewCity = dialogLayout.findViewById(R.id.autocomplete_city);
                // Built from `cities` as it stands when the dialog opens, so names downloaded
                // later appear only in dialogs opened afterwards.
                ArrayAdapter<String> adapter=new ArrayAdapter<String>(MapsActivity.this,android.R.layout.simple_list_item_1,cities);
                textViewCity.setAdapter(adapter);

                builder.setView(dialogLayout);
                builder.setCancelable(true);

                builder.setPositiveButton("OK",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                String searchString = textViewCity.getText().toString();
                                Double lat = 0.0;
                                Double lon = 0.0;
                                // If neither radio is checked, `type` keeps its previous value; it
                                // must be set before doGeoQuery, which reads it to choose the
                                // node.
                                if (rbHostel.isChecked()) type = "Hostel";
                                if (rbHotel.isChecked()) type = "Hotel";
                                // The input must equal a name exactly. Each city is checked
                                // against its getCity value, then its getCity_ru value, and the
                                // first match in list order wins, at zoom 10 with `radius`
                                // unchanged.
                                for (int i = 0; i < spotsCities.size(); i++) {
                                    if (spotsCities.get(i).getCity().equals(searchString)) {
                                        // Double.parseDouble throws NumberFormatException for text
                                        // that is not a number, which would end this handler
                                        // before the camera moves.
                                        Double cityLat = Double.parseDouble(spotsCities.get(i).getLatitude());
                                        Double cityLon = Double.parseDouble(spotsCities.get(i).getLongitude());
                                        LatLng loc = new LatLng(cityLat, cityLon);
                                        mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(loc, 10));
                                        // Always stores the getCity value, even when the match
                                        // came from getCity_ru.
                                        curcity = spotsCities.get(i).getCity();
                                        geoLocation = new GeoLocation(cityLat, cityLon);
                                        doGeoQuery(geoLocation, radius);
                                        return;
                                    }
                                    if (spotsCities.get(i).getCity_ru().equals(searchString)) {
                                        Double cityLat = Double.parseDouble(spotsCities.get(i).getLatitude());
                                        Double cityLon = Double.parseDouble(spotsCities.get(i).getLongitude());
                                        LatLng loc = new LatLng(cityLat, cityLon);
                                        mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(loc, 10));
                                        curcity = spotsCities.get(i).getCity();
                                        geoLocation = new GeoLocation(cityLat, cityLon);
                                        doGeoQuery(geoLocation, radius);
                                        return;
                                    }
                                }
                                // no city matched: show the whole world
                                radius = 40000;
                                // `lat` and `lon` are still 0.0 here, so the camera goes to (0, 0)
                                // at zoom 0, and the 40000 km query covers every listing.
                                LatLng loc = new LatLng(lat, lon);
                                mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(loc, 0));
                                geoLocation = new GeoLocation(lat, lon);
                                doGeoQuery(geoLocation, radius);
                            }
                        });
                builder.show();
            }
        });

        MobileAds.initialize(getApplicationContext(), getString(R.string.admobmain));
        mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId(getString(R.string.ad_unit_id));

        // On this first call nothing has loaded yet, so showInterstitial takes its else branch and
        // starts a load; the loadInterstitial call below then finds a load in progress and does
        // nothing.
        showInterstitial();

        loadInterstitial();

        AdView adView = findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
    }

    private void showInterstitial() {
        // Shows only an ad that has already loaded; otherwise it reports the miss and starts a
        // load, so a later call can show one.
        if (mInterstitialAd != null && mInterstitialAd.isLoaded()) {
            mInterstitialAd.show();
        } else {
            Toast.makeText(this, "Ad did not load", Toast.LENGTH_SHORT).show();
            loadInterstitial();
        }
    }

    private void loadInterstitial() {
        // Requests an ad only when none is loading or loaded, so repeated calls never stack
        // requests.
        if (!mInterstitialAd.isLoading() && !mInterstitialAd.isLoaded()) {
            AdRequest adRequest = new AdRequest.Builder().build();
            mInterstitialAd.loadAd(adRequest);
        }
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        // Only from here on is `mMap` usable, so the first query starts here, not in onResume.
        mMap = googleMap;
        mMap.setOnMarkerClickListener(this);
        mMap.getUiSettings().setZoomControlsEnabled(true);
        // First query at the starting centre; getLocation may start a second one straight away,
        // and that one clears these markers.
        doGeoQuery(geoLocation, radius);
        getLocation();

        LatLng cur = new LatLng(55.753215, 37.622504);
        // Uses newLatLng, which moves the camera to a fixed coordinate pair and keeps the current
        // zoom.
        mMap.moveCamera(CameraUpdateFactory.newLatLng(cur));
    }

    private void doGeoQuery(GeoLocation geoLocation, int radius) {
        // Without this, callbacks from the old query would keep adding markers next to the new
        // query's markers.
        if (geoQuery != null) {
            try {
                geoQuery.removeAllListeners();
            } catch (NullPointerException e){
                e.printStackTrace();
            }
        }

        // Removes every marker before the new query repopulates the map; skipped while the map is
        // not ready.
        if (mMap != null) {
            try {
                mMap.clear();
            } catch (NullPointerException e){
                e.printStackTrace();
            }
        }

        FirebaseDatabase database = FirebaseDatabase.getInstance();
        DatabaseReference ref = database.getReference(getFlatGeofire());
        // Rebuilt on every call because `type` may have changed since the last query, and the
        // GeoFire node depends on it.
        geoFire = new GeoFire(ref);

        geoQuery = geoFire.queryAtLocation(geoLocation, radius);
        geoQuery.addGeoQueryEventListener(this);
    }


    public boolean onMarkerClick(final Marker marker){

        // Each marker click tries to show an interstitial first.
        showInterstitial();

        final AlertDialog.Builder builder = new AlertDialog.Builder(this);

        LayoutInflater inflater = getLayoutInflater();
        // inflate the custom popup layout
        View inflatedLayout=inflater.inflate(R.layout.map_marker_dialog, null, false);
        // find the ImageView in the popup layout
        final ImageView iv = inflatedLayout.findViewById(R.id.iv);
        final TextView textDesc = inflatedLayout.findViewById(R.id.textDesc);
        final TextView textAddress = inflatedLayout.findViewById(R.id.textAddress);
        final TextView textType = inflatedLayout.findViewById(R.id.textType);
        final TextView textPhone = inflatedLayout.findViewById(R.id.textPhone);
        final TextView editEmail = inflatedLayout.findViewById(R.id.editEmail);
        final TextView editPassword = inflatedLayout.findViewById(R.id.editPassword);
        final Button btnDelete = inflatedLayout.findViewById(R.id.btnDelete);
        final Button btnLogin = inflatedLayout.findViewById(R.id.btnLogin);
        final Button btnLogout = inflatedLayout.findViewById(R.id.btnLogout);
        final Button btnBooking = inflatedLayout.findViewById(R.id.btnBooking);
        mAuth = FirebaseAuth.getInstance();
        final FirebaseUser user = mAuth.getCurrentUser();
        // Sets the initial controls from the current sign-in state. Delete starts enabled for any
        // signed-in user; the listing read below disables it unless the emails match.
        if (user != null) {
            btnDelete.setEnabled(true);
            editEmail.setVisibility(View.INVISIBLE);
            editPassword.setVisibility(View.INVISIBLE);
            btnLogin.setVisibility(View.INVISIBLE);
            btnLogout.setVisibility(View.VISIBLE);
        } else {
            btnDelete.setEnabled(false);
            editEmail.setVisibility(View.VISIBLE);
            editPassword.setVisibility(View.VISIBLE);
            btnLogin.setVisibility(View.VISIBLE);
            btnLogout.setVisibility(View.INVISIBLE);
        }

        btnLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                auth = FirebaseAuth.getInstance();
                // Does nothing unless both fields hold text. Sign-in is asynchronous, and the
                // controls switch at once without waiting for its result.
                if (!editEmail.getText().toString().isEmpty() && !editPassword.getText().toString().isEmpty()) {
                    auth.signInWithEmailAndPassword(editEmail.getText().toString(), editPassword.getText().toString());
                    // Delete stays disabled here; only the auth state listener added after the
                    // listing loads enables it, when the signed-in email equals the listing email.
                    btnDelete.setEnabled(false);
                    editEmail.setVisibility(View.INVISIBLE);
                    editPassword.setVisibility(View.INVISIBLE);
                    btnLogin.setVisibility(View.INVISIBLE);
                    btnLogout.setVisibility(View.VISIBLE);
                }
            }
        });

        btnLogout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                auth = FirebaseAuth.getInstance();
                auth.signOut();
                btnDelete.setEnabled(false);
                editEmail.setVisibility(View.VISIBLE);
                editPassword.setVisibility(View.VISIBLE);
                btnLogin.setVisibility(View.VISIBLE);
                btnLogout.setVisibility(View.INVISIBLE);
            }
        });
        DatabaseReference ref = FirebaseDatabase.getInstance().getReference();

        ValueEventListener itemQueryListener = new ValueEventListener() {

            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // `item` is null when nothing is stored under the tag; the NullPointerExceptions
                // that follow are caught, leaving delete disabled and the fields empty.
                final DaromItem item = dataSnapshot.getValue(DaromItem.class);
                btnDelete.setEnabled(false);
                try {
                    // A null `user` (signed out) also throws here and is caught, so delete keeps
                    // the disabled state set just above.
                    if (item.getEmail().equals(user.getEmail())) {
                        btnDelete.setEnabled(true);
                    } else {
                        btnDelete.setEnabled(false);
                    }
                } catch (NullPointerException e) {
                    e.printStackTrace();
                }
                try {
                    // Caught separately so that a failed image load does not skip filling in the
                    // text fields below.
                    try {
                        Picasso.with(getApplication().getBaseContext()).load(item.getImage()).into(iv);
                    } catch (IllegalArgumentException e) {
                        e.printStackTrace();
                    }
                    textDesc.setText(item.getDesc());
                    textAddress.setText(item.getAddress());
                    textType.setText(item.getType());
                    textPhone.setText(item.getPhone());

                    btnBooking.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Uri u = Uri.parse(item.getUrl());
                            Intent i = new Intent(Intent.ACTION_VIEW, u);
                            v.getContext().startActivity(i);
                        }
                    });
                    btnDelete.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            DatabaseReference ref = FirebaseDatabase.getInstance().getReference();
                            // Deletes by the listing's subid, not by the marker tag, from both the
                            // listing node and the GeoFire node of the current `type`.
                            ref.child(getFirebaseFlatsAdded()).child(item.getSubid()).removeValue();
                            ref.child(getFlatGeofire()).child(item.getSubid()).removeValue();
                            // Re-queries so the map is redrawn without the deleted listing; the
                            // removals are not awaited first.
                            doGeoQuery(geoLocation, radius);
                            Snackbar.make(v, "Object deleted!!!", Snackbar.LENGTH_LONG)
                                    .setAction("Action", null).show();

                        }
                    });
                    mAuth = FirebaseAuth.getInstance();
                    // A new listener is added each time a listing loads, and the field keeps only
                    // the latest one. Firebase calls an auth state listener when it is registered,
                    // so delete is re-evaluated at once.
                    mAuthListener = new FirebaseAuth.AuthStateListener() {

                    @Override
                    public void onAuthStateChanged(@NonNull FirebaseAuth firebaseAuth) {
                        FirebaseUser user = firebaseAuth.getCurrentUser();
                        // Is Logged In
                        if (user != null) {
                            // Only a matching email enables delete. A signed-in user with a
                            // different email leaves the current enabled state unchanged.
                            if (user.getEmail().equals(item.getEmail())) {
                                btnDelete.setEnabled(true);
                            }
                            editEmail.setVisibility(View.INVISIBLE);
                            editPassword.setVisibility(View.INVISIBLE);
                            btnLogin.setVisibility(View.INVISIBLE);
                            btnLogout.setVisibility(View.VISIBLE);
                        } else {
                            btnDelete.setEnabled(false);
                            editEmail.setVisibility(View.VISIBLE);
                            editPassword.setVisibility(View.VISIBLE);
                            btnLogin.setVisibility(View.VISIBLE);
                            btnLogout.setVisibility(View.INVISIBLE);
                        }
                    }
                    };
                    mAuth.addAuthStateListener(mAuthListener);
                } catch (NullPointerException e){
                    e.printStackTrace();
                }
            }


            @Override
            public void onCancelled(DatabaseError error) {
            }
        };
        // The tag is the GeoFire key set in onKeyEntered, so the listing is read from the detail
        // node that matches the current `type`.
        ref.child(getFirebaseFlatsAdded()).child(marker.getTag().toString()).addListenerForSingleValueEvent(itemQueryListener);

        // set the custom layout
        builder.setView(inflatedLayout);
        builder.setCancelable(true);

        builder.setPositiveButton("OK",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        showInterstitial();
                        // Re-queries after closing, which clears and redraws every marker.
                        doGeoQuery(geoLocation, radius);
                    }
                });
        builder.show();

        // Returning true consumes the click, so the map's default handling, such as the info
        // window, does not run.
        return true;
    }

    @Override
    public void onKeyEntered(String key, GeoLocation location) {
        LatLng keyPos = new LatLng(location.latitude, location.longitude);
        MarkerOptions marker = new MarkerOptions().position(keyPos);
        // The key stored as the tag is what onMarkerClick later uses to look up the listing.
        mMap.addMarker(marker).setTag(key);
    }

    /**
     * Exits and moves are ignored; markers stay until the next doGeoQuery clears the map.
     */
    @Override
    public void onKeyExited(String key) {
    }

    @Override
    public void onKeyMoved(String key, GeoLocation location) {
    }

    @Override
    public void onGeoQueryReady() {
    }

    @Override
    public void onGeoQueryError(DatabaseError error) {
        new AlertDialog.Builder(MapsActivity.this)
                .setTitle("Error")
                .setMessage("There was an unexpected error querying GeoFire: " + error.getMessage())
                .setPositiveButton(android.R.string.ok, null)
                .setIcon(android.R.drawable.ic_dialog_alert)
                .show();
    }

    private void getLocation(){
        // The tracker is used only for its canGetLocation check.
        gps = new GPSTracker(MapsActivity.this);

        // check if GPS enabled
        if(gps.canGetLocation()) {
            // When a location is available, the query centre is set to this fixed coordinate pair,
            // not to a reading from the tracker.
            double latitude = 55.753215;
            double longitude = 37.622504;
            geoLocation = new GeoLocation(latitude, longitude);
            doGeoQuery(geoLocation, radius);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume once the map is ready. onMapReady starts the first query.
        if (mMap != null) doGeoQuery(geoLocation, radius);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Called on every start, before onResume issues a new query.
        FirebaseApp.initializeApp(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        // Stops marker updates while the activity is hidden; onResume starts a fresh query when
        // the map is ready.
        if (geoQuery != null) {
            try {
                geoQuery.removeAllListeners();
            } catch (NullPointerException e){
                e.printStackTrace();
            }
        }
    }

    /**
     * Any value other than "Hotel" falls back to the hostel listing node. It must agree with
     * getFlatGeofire, or marker keys would be looked up in the wrong listing node.
     */
    public String getFirebaseFlatsAdded() {
        switch (type) {
            case "Hotel":
                return FIREBASE_HOTELS_ADDED;
            case "Hostel":
                return FIREBASE_HOSTELS_ADDED;
            default:
                return FIREBASE_HOSTELS_ADDED;
        }
    }

    /**
     * Same mapping as getFirebaseFlatsAdded, for the GeoFire location nodes.
     */
    public String getFlatGeofire() {
        switch (type) {
            case "Hotel":
                return HOTEL_GEOFIRE;
            case "Hostel":
                return HOSTEL_GEOFIRE;
            default:
                return HOSTEL_GEOFIRE;
        }
    }
    /**
     * Filled once by DownloadCities and searched in list order by the search dialog.
     */
    ArrayList<City> spotsCities = new ArrayList<City>();
    /**
     * Set by the download callback and cleared by onDownloadFinished, so the names are built only
     * after a finished download.
     */
    boolean cityDownloaded = false;
    /**
     * Holds two entries per city, in getCity then getCity_ru order, for the search autocomplete.
     */
    String [] cities = new String[0];
    String type = "Hostel";
    String curcity = "Moscow";

    /**
     * A single read; each call appends to spotsCities, so a second call would add every city
     * again.
     */
    public void DownloadCities() {
        FirebaseDatabase database = FirebaseDatabase.getInstance();
        DatabaseReference myRef = database.getReference("cities");

        myRef.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                for (DataSnapshot postSnapshot : dataSnapshot.getChildren()) {
                    City p = postSnapshot.getValue(City.class);
                    spotsCities.add(p);
                }
                cityDownloaded = true;
                onDownloadFinished();
            }
            @Override
            public void onCancelled(DatabaseError firebaseError) {
            }
        });
    }

    void onDownloadFinished() {
        int i;
        if (cityDownloaded) {
            cityDownloaded = false;
            ArrayList<String> cityNames = new ArrayList<String>();
            for(i = 0; i<spotsCities.size(); i++){
                cityNames.add(spotsCities.get(i).getCity());
                cityNames.add(spotsCities.get(i).getCity_ru());
            }
            // Two downloaded cities give four names, e.g. [city0, city0_ru, city1, city1_ru];
            // toArray fills this array because it is already the right size.
            cities = new String[cityNames.size()];
            cities = cityNames.toArray(cities);
        }

    }

}

/*
 * Robolectric tests that drive MapsActivity and AddItemActivity through their screens. setUp fills
 * the shared database with two cities, two hostels near Moscow and one hotel near Paris. Each test
 * then starts the activity, drains the main Looper so posted callbacks run, and checks the map's
 * views, dialogs, toasts and stored nodes. The helpers rely on the map view's layout: its first
 * child is the camera text and each later child is one marker labelled with its position. Two
 * tests stand apart, on GPSTracker's provider rule and on City's parcel form.
 */
package com.zenrilix.hostelworld;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Looper;
import android.os.Parcel;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.firebase.geofire.GeoFire;
import com.firebase.geofire.GeoLocation;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.zenrilix.hostelworld.Entity.City;
import com.zenrilix.hostelworld.Entity.DaromItem;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
public class MapsActivityTest {

    /**
     * Root of the database shared by every test; setUp empties it before seeding.
     */
    private final DatabaseReference db = FirebaseDatabase.getInstance().getReference();
    private ActivityController<MapsActivity> controller;
    private MapsActivity activity;

    @Before
    public void setUp() {
        // The stand-ins are singletons that outlive a test.
        db.removeValue();
        // No test starts signed in; the delete test expects the button disabled until someone logs
        // in.
        FirebaseAuth.getInstance().signOut();
        // The map starts on Moscow's coordinates, as the first test checks.
        db.child("cities/c1").setValue(new City("Moscow", "Москва", "55.753215", "37.622504", "1", "Russia"));
        db.child("cities/c2").setValue(new City("Paris", "Париж", "48.8566", "2.3522", "0", "France"));
        // h1 and t1 share the owner email that the delete and add tests sign in with; h2 belongs
        // to another user.
        listing(MapsActivity.FIREBASE_HOSTELS_ADDED, MapsActivity.HOSTEL_GEOFIRE, "h1", 55.75, 37.61, "owner@mail.ru", "");
        listing(MapsActivity.FIREBASE_HOSTELS_ADDED, MapsActivity.HOSTEL_GEOFIRE, "h2", 55.76, 37.62, "other@mail.ru", "");
        listing(MapsActivity.FIREBASE_HOTELS_ADDED, MapsActivity.HOTEL_GEOFIRE, "t1", 48.86, 2.34, "owner@mail.ru", "");
    }

    /**
     * Writes the details map and the GeoFire entry under the same key; type is always "Hostel",
     * even for the hotel node.
     */
    private void listing(String node, String geoNode, String key, double lat, double lon, String email, String image) {
        db.child(node).child(key).setValue(Map.of("subid", key, "desc", "Desc " + key, "address", "Street " + key,
                "type", "Hostel", "phone", "+7 " + key, "url", "https://example.org/" + key, "email", email, "image", image));
        new GeoFire(db.child(geoNode)).setLocation(key, new GeoLocation(lat, lon));
    }

    /**
     * Runs everything posted to the main Looper, such as onMapReady and auth-state calls; without
     * it, assertions see the state before those callbacks.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void start() {
        // setup() takes the activity through create, start and resume and makes it visible.
        controller = Robolectric.buildActivity(MapsActivity.class).setup();
        activity = controller.get();
        idle();
    }

    private ViewGroup map() {
        return (ViewGroup) activity.getSupportFragmentManager().findFragmentById(R.id.map).getView();
    }

    private List<String> markers() {
        List<String> markers = new ArrayList<>();
        // Starts at 1 because child 0 is the camera text.
        for (int i = 1; i < map().getChildCount(); i++) {
            markers.add(((TextView) map().getChildAt(i)).getText().toString());
        }
        return markers;
    }

    private String camera() {
        return ((TextView) map().getChildAt(0)).getText().toString();
    }

    private AlertDialog openListing(String marker) {
        // markers() skips the camera, so a marker's child index is its list index plus one; an
        // unknown label gives -1 and clicks the camera text instead.
        map().getChildAt(markers().indexOf("Marker " + marker) + 1).performClick();
        idle();
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private AlertDialog openSearch() {
        // No idle here, so a test can open the dialog before the city list has loaded.
        activity.findViewById(R.id.fabSearch).performClick();
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private void search(int kind, String city) {
        AlertDialog dialog = openSearch();
        // kind is the id of the hotel or hostel radio button.
        dialog.findViewById(kind).performClick();
        ((TextView) dialog.findViewById(R.id.autocomplete_city)).setText(city);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Lets the query's results arrive before the caller reads the map.
        idle();
    }

    private static String text(AlertDialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    private static void type(AlertDialog dialog, String email, String password) {
        ((TextView) dialog.findViewById(R.id.editEmail)).setText(email);
        ((TextView) dialog.findViewById(R.id.editPassword)).setText(password);
        dialog.findViewById(R.id.btnLogin).performClick();
        idle();
    }

    /**
     * Reads a node once through a single-value listener; the one-slot array carries the snapshot
     * out of the anonymous class, and it stays null if no callback ran during idle().
     */
    private DataSnapshot read(String path) {
        final DataSnapshot[] read = new DataSnapshot[1];
        db.child(path).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                read[0] = dataSnapshot;
            }

            @Override
            public void onCancelled(DatabaseError error) {
            }
        });
        idle();
        return read[0];
    }

    @Test
    public void startShowsHostelMarkersAndRequeriesOnlyWhileShown() {
        start();
        // At start the camera is on Moscow at zoom 0.0, and both hostel markers show.
        assertEquals("Camera 55.753215, 37.622504 zoom 0.0 [+] [-]", camera());
        assertEquals(Arrays.asList("Marker 55.75, 37.61", "Marker 55.76, 37.62"), markers());

        // While stopped, a new listing adds no marker; after resume the activity queries again and
        // shows three.
        controller.pause().stop();
        listing(MapsActivity.FIREBASE_HOSTELS_ADDED, MapsActivity.HOSTEL_GEOFIRE, "h3", 55.7, 37.5, "x@mail.ru", "");
        idle();
        assertEquals(2, markers().size());
        controller.start().resume();
        idle();
        assertEquals(3, markers().size());
    }

    @Test
    public void locationNeedsGpsOrNetworkProvider() {
        Context context = RuntimeEnvironment.getApplication();
        ShadowLocationManager locations = shadowOf((LocationManager) context.getSystemService(Context.LOCATION_SERVICE));
        // Both providers off gives false; turning on only the network provider gives true.
        locations.setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        locations.setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        assertFalse(new GPSTracker(context).canGetLocation());
        locations.setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        assertTrue(new GPSTracker(context).canGetLocation());
    }

    @Test
    public void citySuggestionsHoldBothNames() {
        // a search tapped before the city list has loaded offers none
        activity = Robolectric.buildActivity(MapsActivity.class).create().start().resume().get();
        ListAdapter adapter = ((AutoCompleteTextView) openSearch().findViewById(R.id.autocomplete_city)).getAdapter();
        assertEquals(0, adapter.getCount());
        idle();
        adapter = ((AutoCompleteTextView) openSearch().findViewById(R.id.autocomplete_city)).getAdapter();
        List<Object> suggestions = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            suggestions.add(adapter.getItem(i));
        }
        // Each city adds its English name, then its Russian one, in stored order c1, c2.
        assertEquals(Arrays.asList("Moscow", "Москва", "Paris", "Париж"), suggestions);
    }

    @Test
    public void searchMovesToKnownCityOfChosenKindElseWholeWorld() {
        start();
        // The Russian name finds Paris: the camera moves there at zoom 10 and only the hotel
        // marker t1 shows.
        search(R.id.radioHotel, "Париж");
        assertEquals("Camera 48.8566, 2.3522 zoom 10.0 [+] [-]", camera());
        assertEquals(Arrays.asList("Marker 48.86, 2.34"), markers());

        search(R.id.radioHostel, "Atlantis");
        // An unknown city gives 0, 0 at zoom 0.0 with the two hostel markers; the zoom drops from
        // 10 back to 0, so the activity sets it rather than keeping it.
        assertEquals("Camera 0.0, 0.0 zoom 0.0 [+] [-]", camera());
        assertEquals(2, markers().size());
    }

    @Test
    public void addedListingIsStoredUnderOneKeyAndShownOnTheMap() {
        // Signing in before start makes the new listing carry this email.
        FirebaseAuth.getInstance().signInWithEmailAndPassword("owner@mail.ru", "secret");
        start();
        activity.findViewById(R.id.fabAdd).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        // Robolectric records the started intent but does not launch it, so the test builds
        // AddItemActivity from it.
        AddItemActivity add = Robolectric.buildActivity(AddItemActivity.class, intent).setup().get();
        add.findViewById(R.id.radioHotel).performClick();
        ((TextView) add.findViewById(R.id.editDesc)).setText("Seine Hotel");
        ((TextView) add.findViewById(R.id.editLatitude)).setText("48.85");
        add.findViewById(R.id.btnAdd).performClick();
        // Longitude is still empty, so nothing is written and the screen stays open; the hotel
        // node holds only t1.
        assertFalse(add.isFinishing());
        assertEquals(1, ((Map<?, ?>) read(MapsActivity.FIREBASE_HOTELS_ADDED).getValue()).size());

        ((TextView) add.findViewById(R.id.editLongitude)).setText("2.36");
        add.findViewById(R.id.btnAdd).performClick();
        assertTrue(add.isFinishing());
        DataSnapshot added = null;
        for (DataSnapshot child : read(MapsActivity.FIREBASE_HOTELS_ADDED).getChildren()) {
            // Keeps the one child whose key is not t1, which is the key push() made.
            added = child.getKey().equals("t1") ? added : child;
        }
        DaromItem item = added.getValue(DaromItem.class);
        assertEquals(Arrays.asList(added.getKey(), "Hotel", "Seine Hotel", "48.85", "2.36", "owner@mail.ru"),
                Arrays.asList(item.getSubid(), item.getType(), item.getDesc(), item.getAddressLatitude(), item.getAddressLongitude(), item.getEmail()));
        // GeoFire stores the location as a list under "l", latitude first.
        assertEquals(Arrays.asList(48.85, 2.36), ((Map<?, ?>) read(MapsActivity.HOTEL_GEOFIRE + "/" + added.getKey()).getValue()).get("l"));

        controller.pause().resume();
        search(R.id.radioHotel, "Paris");
        assertTrue(markers().contains("Marker 48.85, 2.36"));
    }

    @Test
    public void adsNeverFillSoEachDialogToasts() {
        start();
        // Starting already shows this toast; opening a listing must add exactly one more.
        assertEquals("Ad did not load", ShadowToast.getTextOfLatestToast());
        int toasts = ShadowToast.shownToastCount();
        openListing("55.75, 37.61");
        assertEquals(toasts + 1, ShadowToast.shownToastCount());
    }

    @Test
    public void detailsShowListingAndOkRedrawsMarkers() throws Exception {
        File file = File.createTempFile("listing", ".png");
        file.deleteOnExit();
        // A 4×4 PNG in a temp file; its file URI replaces h2's blank image path, keeping key h2.
        ImageIO.write(new BufferedImage(4, 4, BufferedImage.TYPE_INT_RGB), "png", file);
        listing(MapsActivity.FIREBASE_HOSTELS_ADDED, MapsActivity.HOSTEL_GEOFIRE, "h2", 55.76, 37.62, "other@mail.ru", file.toURI().toString());
        start();
        AlertDialog dialog = openListing("55.76, 37.62");
        assertEquals(Arrays.asList("Desc h2", "Street h2", "Hostel", "+7 h2"), Arrays.asList(text(dialog, R.id.textDesc),
                text(dialog, R.id.textAddress), text(dialog, R.id.textType), text(dialog, R.id.textPhone)));
        ImageView picture = dialog.findViewById(R.id.iv);
        // Up to 100 rounds of 20 ms real sleep plus 50 ms of Looper time, about 2 s of real
        // waiting at most, stopping once the picture is set.
        for (int i = 0; i < 100 && picture.getDrawable() == null; i++) {
            // Picasso batches its results on its own thread for a while before it hands them on.
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        assertNotNull(picture.getDrawable());

        // a blank picture path still shows the texts
        dialog = openListing("55.75, 37.61");
        assertEquals("Desc h1", text(dialog, R.id.textDesc));
        // The first marker view before OK; after OK the map is redrawn, so child 1 is a new view
        // while the count stays two.
        View marker = map().getChildAt(1);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertFalse(dialog.isShowing());
        assertNotSame(marker, map().getChildAt(1));
        assertEquals(2, markers().size());
    }

    @Test
    public void bookingOpensListingUrl() {
        start();
        openListing("55.75, 37.61").findViewById(R.id.btnBooking).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        // Booking opens the listing's url with a view intent.
        assertEquals("https://example.org/h1", intent.getDataString());
    }

    @Test
    public void loginNeedsBothFieldsAndLogoutSignsOut() {
        // a listing added while signed out has no email
        db.child(MapsActivity.FIREBASE_HOSTELS_ADDED + "/h2/email").removeValue();
        start();
        AlertDialog dialog = openListing("55.76, 37.62");
        // An empty password signs nobody in and leaves the login button showing.
        type(dialog, "owner@mail.ru", "");
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.btnLogin).getVisibility());

        type(dialog, "owner@mail.ru", "secret");
        assertEquals("owner@mail.ru", FirebaseAuth.getInstance().getCurrentUser().getEmail());
        // Signed in, the login fields and button are INVISIBLE, not GONE, and logout shows.
        assertEquals(View.INVISIBLE, dialog.findViewById(R.id.editEmail).getVisibility());
        assertEquals(View.INVISIBLE, dialog.findViewById(R.id.btnLogin).getVisibility());
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.btnLogout).getVisibility());

        dialog.findViewById(R.id.btnLogout).performClick();
        idle();
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
        // After logout the fields come back and logout hides again.
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.editPassword).getVisibility());
        assertEquals(View.INVISIBLE, dialog.findViewById(R.id.btnLogout).getVisibility());
    }

    @Test
    public void onlyOwnerDeletesListingFromBothNodes() {
        start();
        AlertDialog dialog = openListing("55.75, 37.61");
        View delete = dialog.findViewById(R.id.btnDelete);
        // Disabled while signed out and for another user's email; only h1's owner enables it.
        assertFalse(delete.isEnabled());
        type(dialog, "other@mail.ru", "secret");
        assertFalse(delete.isEnabled());
        // Its posted auth change runs in type()'s idle, before the new sign-in's.
        dialog.findViewById(R.id.btnLogout).performClick();
        type(dialog, "owner@mail.ru", "secret");
        assertTrue(delete.isEnabled());

        delete.performClick();
        idle();
        // Deleting removes both the details and the GeoFire entry, and redraws the map with h2
        // only.
        assertNull(read(MapsActivity.FIREBASE_HOSTELS_ADDED + "/h1").getValue());
        assertNull(read(MapsActivity.HOSTEL_GEOFIRE + "/h1").getValue());
        assertEquals(Arrays.asList("Marker 55.76, 37.62"), markers());
        assertEquals("Object deleted!!!", text(dialog, android.support.design.R.id.snackbar_text));
    }

    @Test
    public void cityKeepsOnlyItsNameThroughParcel() {
        // writeToParcel keeps only the English city name, so the Russian one reads back as null.
        Parcel parcel = Parcel.obtain();
        new City("Paris", "Париж", "48.8566", "2.3522", "0", "France").writeToParcel(parcel, 0);
        // Rewinds the parcel so reading starts where writing began.
        parcel.setDataPosition(0);
        City city = (City) City.CREATOR.createFromParcel(parcel);
        assertEquals("Paris", city.getCity());
        assertNull(city.getCity_ru());
    }
}

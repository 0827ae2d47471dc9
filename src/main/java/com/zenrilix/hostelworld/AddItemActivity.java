/*
 * Turns the form into one listing when its button is pressed: the handler reads every field at
 * click time, does nothing while a coordinate is blank, and builds a DaromItem keyed by a fresh
 * push key. It adds the signed-in user's email if there is one, writes the item, registers its
 * position with GeoFire under that key and closes the screen. The one hotel flag picks both the
 * details node and the geo node, so the two always stay on the same kind.
 */
package com.zenrilix.hostelworld;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;

import com.zenrilix.hostelworld.Entity.DaromItem;
import com.firebase.geofire.GeoFire;
import com.firebase.geofire.GeoLocation;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;

/**
 * Adds a listing. The details go under a new key of the chosen kind's node, and GeoFire stores the
 * location under the same key in the matching geo node, so the map's next query shows its marker.
 */
public class AddItemActivity extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The layout must be set before the lookups below, which search its views.
        setContentView(R.layout.activity_add_item);
        // Only the hotel button is read; any other choice counts as a hostel.
        final RadioButton rbHotel = findViewById(R.id.radioHotel);
        final EditText editDesc = findViewById(R.id.editDesc);
        final EditText editAddress = findViewById(R.id.editAddress);
        final EditText editPhone = findViewById(R.id.editPhone);
        final EditText editUrl = findViewById(R.id.editUrl);
        final EditText editImage = findViewById(R.id.editImage);
        final EditText editLatitude = findViewById(R.id.editLatitude);
        final EditText editLongitude = findViewById(R.id.editLongitude);
        Button btnAdd = findViewById(R.id.btnAdd);
        btnAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String latitude = editLatitude.getText().toString();
                String longitude = editLongitude.getText().toString();
                // Nothing happens while either coordinate is empty.
                if (latitude.isEmpty() || longitude.isEmpty()) {
                    return;
                }
                boolean hotel = rbHotel.isChecked();
                DatabaseReference ref = FirebaseDatabase.getInstance().getReference();
                // push() makes a unique key on the client before anything is stored, so the same
                // key can serve the item and its GeoFire entry.
                DatabaseReference itemRef = ref.child(hotel ? MapsActivity.FIREBASE_HOTELS_ADDED : MapsActivity.FIREBASE_HOSTELS_ADDED).push();

                DaromItem item = new DaromItem();
                item.subid = itemRef.getKey();
                item.type = hotel ? "Hotel" : "Hostel";
                item.desc = editDesc.getText().toString();
                item.address = editAddress.getText().toString();
                item.phone = editPhone.getText().toString();
                item.url = editUrl.getText().toString();
                item.image = editImage.getText().toString();
                item.addressLatitude = latitude;
                item.addressLongitude = longitude;
                // Signed out, the email field is left unset.
                FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
                if (user != null) {
                    item.email = user.getEmail();
                }
                // No completion listener is attached, so the screen closes without waiting for the
                // write.
                itemRef.setValue(item);

                GeoFire geoFire = new GeoFire(ref.child(hotel ? MapsActivity.HOTEL_GEOFIRE : MapsActivity.HOSTEL_GEOFIRE));
                // The item keeps the coordinates as typed strings, while GeoFire gets them parsed,
                // e.g. "48.85" becomes 48.85; text that is not a number makes parseDouble throw
                // NumberFormatException.
                geoFire.setLocation(item.subid, new GeoLocation(Double.parseDouble(latitude), Double.parseDouble(longitude)));
                finish();
            }
        });
    }
}

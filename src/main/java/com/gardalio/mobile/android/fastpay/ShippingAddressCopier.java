/*
 * Checkbox listener that makes the shipping fields follow the main name and address fields.
 * Checking saves each shipping field's text, copies the matching source field over it, and
 * disables it unless the fragment is in browserMode. It then attaches one of six TextWatchers that
 * keep copying later edits to the source field. Unchecking restores the saved text, re-enables
 * each field and detaches each watcher. The watchers reach the shipping fields through the
 * package-visible rootView, and the watcher fields hold the exact instances so
 * removeTextChangedListener can match them.
 */
package com.gardalio.mobile.android.fastpay;

import android.text.TextWatcher;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;

import com.aol.mobile.onepoint.R;

class ShippingAddressCopier implements OnCheckedChangeListener
{
    /**
     * Read only for its browserMode flag.
     */
    final CreditCardDetailsFragment fragment;

    /**
     * Both the source and the shipping fields are looked up under this view, and the watcher
     * classes read it directly.
     */
    View rootView;

    public ShippingAddressCopier(CreditCardDetailsFragment fragment, View rootView)
    {
        this.fragment = fragment;
        this.rootView = rootView;

        // These start empty until a check saves the real shipping values.
        originalFirstName = "";
        originalLastName = "";
        originalStreet = "";
        originalCity = "";
        originalState = "";
        originalZip = "";
    }

    // track original values in shipping address so they can be restored when unchecked
    private String originalFirstName;
    private String originalLastName;
    private String originalStreet;
    private String originalCity;
    private String originalState;
    private String originalZip;

    /**
     * A new watcher is created on every check and kept here, so unchecking removes that same
     * instance. A different instance would not match, and the old one would keep copying.
     */
    private TextWatcher firstNameWatcher;
    private TextWatcher lastNameWatcher;
    private TextWatcher streetWatcher;
    private TextWatcher cityWatcher;
    private TextWatcher stateWatcher;
    private TextWatcher zipWatcher;

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
    {
        if (isChecked)
        {
            EditText tb = (EditText) rootView.findViewById(R.id.firstName);
            EditText stb = (EditText) rootView.findViewById(R.id.shippingFirstName);
            // Saved before overwriting so that unchecking can put it back.
            originalFirstName = stb.getText().toString();
            // This is the initial copy; after it, only the watcher keeps the two fields in step.
            stb.setText(tb.getText());
            // In browserMode the shipping field stays editable, but the watcher still overwrites
            // it on every edit of the source field.
            if (fragment.browserMode == false)
                stb.setEnabled(false);
            firstNameWatcher = new FirstNameWatcher(this);
            tb.addTextChangedListener(firstNameWatcher);

            // The same save, copy, disable and attach steps repeat for last name, street, city,
            // state and zip, each with its own watcher class.
            tb = (EditText) rootView.findViewById(R.id.lastName);
            stb = (EditText) rootView.findViewById(R.id.shippingLastName);
            originalLastName = stb.getText().toString();
            stb.setText(tb.getText());
            if (fragment.browserMode == false)
                stb.setEnabled(false);
            lastNameWatcher = new LastNameWatcher(this);
            tb.addTextChangedListener(lastNameWatcher);

            tb = (EditText) rootView.findViewById(R.id.streetAddress);
            stb = (EditText) rootView.findViewById(R.id.shippingStreetAddress);
            originalStreet = stb.getText().toString();
            stb.setText(tb.getText());
            if (fragment.browserMode == false)
                stb.setEnabled(false);
            streetWatcher = new StreetWatcher(this);
            tb.addTextChangedListener(streetWatcher);

            tb = (EditText) rootView.findViewById(R.id.city);
            stb = (EditText) rootView.findViewById(R.id.shippingCity);
            originalCity = stb.getText().toString();
            stb.setText(tb.getText());
            if (fragment.browserMode == false)
                stb.setEnabled(false);
            cityWatcher = new CityWatcher(this);
            tb.addTextChangedListener(cityWatcher);

            tb = (EditText) rootView.findViewById(R.id.state);
            stb = (EditText) rootView.findViewById(R.id.shippingState);
            originalState = stb.getText().toString();
            stb.setText(tb.getText());
            if (fragment.browserMode == false)
                stb.setEnabled(false);
            stateWatcher = new StateWatcher(this);
            tb.addTextChangedListener(stateWatcher);

            tb = (EditText) rootView.findViewById(R.id.zip);
            stb = (EditText) rootView.findViewById(R.id.shippingZip);
            originalZip = stb.getText().toString();
            stb.setText(tb.getText());
            if (fragment.browserMode == false)
                stb.setEnabled(false);
            zipWatcher = new ZipTextWatcher(this);
            tb.addTextChangedListener(zipWatcher);
        }

        else
        {
            // remove the text watcher & restore the original values in the shipping fields
            EditText stb = (EditText) rootView.findViewById(R.id.shippingFirstName);
            stb.setText(originalFirstName);
            // The field is re-enabled in every mode, including browserMode, where it was never
            // disabled.
            stb.setEnabled(true);
            EditText tb = (EditText) rootView.findViewById(R.id.firstName);
            // The watcher sits on the source field, so without this removal later source edits
            // would overwrite the restored shipping value.
            tb.removeTextChangedListener(firstNameWatcher);

            // The same restore, enable and detach steps follow for each remaining field.
            stb = (EditText) rootView.findViewById(R.id.shippingLastName);
            stb.setText(originalLastName);
            stb.setEnabled(true);
            tb = (EditText) rootView.findViewById(R.id.lastName);
            tb.removeTextChangedListener(lastNameWatcher);

            stb = (EditText) rootView.findViewById(R.id.shippingStreetAddress);
            stb.setText(originalStreet);
            stb.setEnabled(true);
            tb = (EditText) rootView.findViewById(R.id.streetAddress);
            tb.removeTextChangedListener(streetWatcher);

            stb = (EditText) rootView.findViewById(R.id.shippingCity);
            stb.setText(originalCity);
            stb.setEnabled(true);
            tb = (EditText) rootView.findViewById(R.id.city);
            tb.removeTextChangedListener(cityWatcher);

            stb = (EditText) rootView.findViewById(R.id.shippingState);
            stb.setText(originalState);
            stb.setEnabled(true);
            tb = (EditText) rootView.findViewById(R.id.state);
            tb.removeTextChangedListener(stateWatcher);

            stb = (EditText) rootView.findViewById(R.id.shippingZip);
            stb.setText(originalZip);
            stb.setEnabled(true);
            tb = (EditText) rootView.findViewById(R.id.zip);
            tb.removeTextChangedListener(zipWatcher);
        }
    }
}

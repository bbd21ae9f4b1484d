/*
 * Shows the email and phone number stored for one card. When the user taps either one, it
 * highlights the field, shows a copy button aligned to it, marks the card as just used and pushes
 * the value into the page through the web view client's injector. The card key comes from the
 * arguments set by newInstance, and the card is looked up in CreditCardManager in onCreateView.
 * selectField keeps the highlighted view and its original background, so the previous selection
 * can be restored before the next one is applied.
 */
package com.gardalio.mobile.android.fastpay;

import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.aol.mobile.onepoint.R;
import com.gardalio.mobile.android.bizdata.CreditCardManager;
import com.gardalio.mobile.android.bizdata.CreditCardSecureData;
import com.gardalio.mobile.android.browser.InjectableWebViewClient;
import com.gardalio.mobile.android.interfaces.PageHost;
import com.gardalio.mobile.android.security.PinManager;

public class ContactInfoFragment extends ChildStackFragment
        implements View.OnClickListener {
    /**
     * Currently highlighted field, or null; used to undo its highlight when another field is
     * selected.
     */
    private View selectedField;
    /**
     * Background the selected field had before highlighting, restored when it is deselected.
     */
    private Drawable originalBackground;

    private CreditCardSecureData card;
    private String selectedCardKey;

    public static ContactInfoFragment newInstance(String selectedCardKey){
        ContactInfoFragment instance = new ContactInfoFragment();

        Bundle bundle = new Bundle();
        bundle.putString("selectedCardKey", selectedCardKey);
        instance.setArguments(bundle);

        // Retains the fragment object across configuration changes, so the card and selection
        // fields are kept.
        instance.setRetainInstance(true);

        return instance;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View contactInfoView = inflater.inflate(R.layout.fastpay_card_details_contactinfo,null);
        ImageView fastpayIcon = (ImageView)contactInfoView.findViewById(R.id.rightIcon);

        fastpayIcon.setOnClickListener(new ToggleFastpayClickListener(this));
        ImageView backArrow = (ImageView)contactInfoView.findViewById(R.id.leftIcon);

        backArrow.setImageResource(R.drawable.fp_arrow);
        backArrow.setOnClickListener(new PopBackStackClickListener(this));

        TextView copyButton = (TextView)contactInfoView.findViewById(R.id.copy);
        copyButton.setOnClickListener(new HideViewClickListener(this));

        // The key exists only when the fragment was created through newInstance.
        selectedCardKey = getArguments().getString("selectedCardKey");
        card = CreditCardManager.getInstance().getCard(selectedCardKey);

        TextView phoneNumField = (TextView)contactInfoView.findViewById(R.id.phoneNum);
        // Only non-empty values replace the layout's default text.
        if(card.getPhone().length() > 0)
            phoneNumField.setText(card.getPhone());
        // Taps on both the phone and email fields go to onClick and then to selectField.
        phoneNumField.setOnClickListener(this);
        TextView email = (TextView)contactInfoView.findViewById(R.id.emailAddr);
        if(card.getEmail().length() > 0)
            email.setText(card.getEmail());
        email.setOnClickListener(this);
        return contactInfoView;
    }

    public void selectField(View v){
        PageHost activity = (PageHost)getActivity();

        InjectableWebViewClient client = activity.getWebViewClient();

        // Without a web view client nothing changes, not even the previous highlight.
        if(client != null){
            // If a different field is currently selected, deselct it
            if(selectedField != null){
                // setBackground needs API 16; older releases use setBackgroundDrawable.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    selectedField.setBackground(originalBackground);
                }
                else {
                    selectedField.setBackgroundDrawable(originalBackground);
                }
                selectedField.setSelected(false);
            }

            View copyButton = getView().findViewById(R.id.copy);

            // Selecting a new field
            if(v != null){
                // Select the new field
                selectedField = v;
                originalBackground = selectedField.getBackground();

                // Padding is read before setBackgroundResource because a new background drawable
                // can replace the view's padding; it is reapplied right after.
                int bottom = v.getPaddingBottom();
                int top = v.getPaddingTop();
                int right = v.getPaddingRight();
                int left = v.getPaddingLeft();
                selectedField.setBackgroundResource(R.drawable.fastpay_cc_item_selected_bg);
                selectedField.setPadding(left, top, right, bottom);
                selectedField.setSelected(true);

                // An empty field is highlighted, but it gets no copy button and nothing is sent to
                // the page.
                if(TextUtils.isEmpty(((TextView)v).getText().toString())){
                    copyButton.setVisibility(View.GONE);
                }
                else{
                    showCopyButton();
                    String ccData = ((TextView)v).getText().toString();
                    // Records the time of use and saves the card with the session key before the
                    // value is injected.
                    card.setTimeLastUsed(System.currentTimeMillis());

                    CreditCardManager.getInstance().updateCard(card, PinManager.getInstance().getSessionKey());

                    // Escape the value so it stays inside the JavaScript string literal
                    String escapedData = ccData.replace("\\", "\\\\").replace("\"", "\\\"");
                    // Installs the focus listeners first, then calls setCCVal with the escaped
                    // value; for example, the value a"b is sent as setCCVal("a\"b").
                    client.getWebViewInjector().loadUrl("javascript:addOnFocusListeners()");
                    client.getWebViewInjector().loadUrl("javascript:" + String.format("setCCVal(\"%s\")", escapedData));
                }
            }
            // Hide button
            else{
                copyButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Places the copy button at the bottom right of the selected field, or of the field's parent
     * when that parent is not a RelativeLayout, because alignment rules can only reference views
     * in the same RelativeLayout. It must run after selectField has set selectedField.
     */
    private void showCopyButton(){
        TextView copyButton = (TextView)getView().findViewById(R.id.copy);

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        if(selectedField.getParent() instanceof RelativeLayout)
            params.addRule(RelativeLayout.ALIGN_RIGHT, selectedField.getId());
        else
            params.addRule(RelativeLayout.ALIGN_RIGHT, ((View)selectedField.getParent()).getId());
        // Right and bottom offsets come from dimension resources and are truncated to whole
        // pixels.
        params.rightMargin = (int)getResources().getDimension(R.dimen.fastpay_copy_right_spacing);

        if(selectedField.getParent() instanceof RelativeLayout)
            params.addRule(RelativeLayout.ALIGN_BOTTOM, selectedField.getId());
        else
            params.addRule(RelativeLayout.ALIGN_BOTTOM, ((View)selectedField.getParent()).getId());
        params.bottomMargin = (int)getResources().getDimension(R.dimen.fastpay_copy_bot_spacing);
        copyButton.setLayoutParams(params);
        copyButton.setVisibility(View.VISIBLE);
    }

    @Override
    public void onClick(View v) {
        selectField(v);
    }

    @Override
    protected String getTrackingName() {
        return "Fastpay Contact Info";
    }

    /**
     * Dialog callbacks required by the parent class; all four are ignored.
     */
    @Override
    public void onPositiveClick(int dialogId, Bundle arguments) {
        // Nothing to do
    }

    @Override
    public void onNegativeClick(int dialogId, Bundle arguments) {
        // Nothing to do
    }

    @Override
    public void onNeutralClick(int dialogId, Bundle arguments) {
        // Nothing to do
    }

    @Override
    public void onCancelled(int dialogId, Bundle arguments) {
        // Nothing to do
    }
}

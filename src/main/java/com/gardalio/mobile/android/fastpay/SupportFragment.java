/*
 * Abstract base for support screens. Subclasses supply a layout id and wire their own views in
 * setupViews; onCreateView then adds a red notice when the URL config is not production and fills
 * in the version name. Clicks on the rate row open the app store, and openBrowser lets subclasses
 * show a link in BrowserActivity.
 */
package com.gardalio.mobile.android.fastpay;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.aol.mobile.onepoint.R;
import com.gardalio.mobile.android.WSApplication;
import com.gardalio.mobile.android.activity.BrowserActivity;
import com.gardalio.mobile.android.service.Environment;
import com.gardalio.mobile.android.service.UrlProvider;
import com.gardalio.mobile.android.market.StoreLauncher;

/**
 * Base Support View. Adds version information and support for rating the application.
 */
public abstract class SupportFragment extends ChildStackFragment implements View.OnClickListener{
    
    /**
     * Layout inflated by onCreateView; it must contain a version_subtext TextView and a
     * LinearLayout with id supportRoot.
     */
    protected abstract int getLayoutId();
    /**
     * Called right after inflation, before the dev notice and version text are added.
     */
    protected abstract void setupViews(View v);

    /**
     * Get the name of this View for tracking
     * @return the name of this view
     */
    @Override
    protected String getTrackingName(){
        return "Support";
    }

    @Override
    public View onCreateView( LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState ){
        View v = inflater.inflate( getLayoutId(),null );
        setupViews( v );
        // Any config other than Environment.PRODUCTION adds a centred notice line to the bottom of
        // supportRoot.
        if(UrlProvider.getInstance().getConfig() != Environment.PRODUCTION) {
            TextView tv = new TextView(this.getActivity().getApplicationContext());
            tv.setTextColor(0xFFFF2020);
            tv.setText(R.string.dev_server_notice);
            tv.setGravity(Gravity.CENTER);
            // TextView.setTextSize with a plain float uses scaled pixels, so this is 18 sp.
            tv.setTextSize(18);
            ((LinearLayout)v.findViewById(R.id.supportRoot)).addView(tv);
        }
        // A layout without version_subtext makes this throw NullPointerException.
        TextView versionText = ((TextView) v.findViewById( R.id.version_subtext ));
        versionText.setText( WSApplication.getInstance().getVersionName() );
        return v;
    }

    /**
     * Overridden to implement the OnClickListener interface. Button click handler
     * @param view The component clicked
     */
    @Override
    public void onClick(View view) {
        // Only the rate row is handled; clicks from any other view id fall through and do nothing.
        switch( view.getId() ) {
            case R.id.rate_label_box:
                // openStore returns false when no store can be opened, and a long toast then names
                // the store.
                if(!StoreLauncher.openStore(getSherlockActivity(), getSherlockActivity().getApplicationContext().getPackageName())) {
                    Toast.makeText(this.getActivity().getApplicationContext(), "Could not open " + StoreLauncher.getStore().name() + " store", Toast.LENGTH_LONG).show();
                }				
                break;
        }
    }

    /**
     * Opens the link in BrowserActivity, passed through the "webUrl" extra.
     */
    protected void openBrowser( String link ) {
        Intent intent = new Intent(this.getActivity().getApplicationContext(), BrowserActivity.class);
        intent.putExtra("webUrl", link);
        startActivity(intent);
    }
    
	@Override
	public void onPositiveClick(int dialogId, Bundle extras) {
	}

	@Override
	public void onNegativeClick(int dialogId, Bundle extras) {
	}

	@Override
	public void onNeutralClick(int dialogId, Bundle extras) {
	}

	@Override
	public void onCancelled(int dialogId, Bundle extras) {
	}
}

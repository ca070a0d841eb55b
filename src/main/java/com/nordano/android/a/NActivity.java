/*
 * Shows a purchase screen with monthly, one-time and lifetime plan options, each paired with a
 * horizontal list of strings from PaymentMethods. onCreate fetches a config map from the app API
 * to decide whether the lifetime option appears. It hides the monthly option and the exchange-rate
 * link when the SIM country code is "ph". Every plan click goes through requestPremiumEmail, which
 * needs a stored "yes" login status and sends the user's type and email to the API. Whatever that
 * request returns, openPurchasePage then opens a payment page through an ACTION_VIEW intent.
 */
package com.nordano.android.a;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.OptIn;
import androidx.appcompat.app.AppCompatActivity;
import androidx.media3.common.util.UnstableApi;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.nordano.android.activity.AllActivity;
import com.nordano.android.activity.BarcodeScanActivity;
import com.nordano.android.activity.LoginActivity;
import com.nordano.android.util.AppHelper;
import com.nordano.android.util.animation.AlphaTouchFeedback;
import com.nordano.android.util.download.SystemDownloader;
import com.nordano.android.util.miscellaneous.PaymentMethods;
import com.nordano.android.util.networkrequest.ApiRequest;
import com.nordano.android.util.networkrequest.ApiRequest.Listener;
import com.nordano.android.util.ui.dialog.LoadingDialog;

import java.util.HashMap;
import java.util.List;

import res.R;
import app.ui.binding.ViewClickBinder;

public class NActivity extends AppCompatActivity {

    @Override
    @OptIn(markerClass = UnstableApi.class)
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before any of the findViewById calls below, which would otherwise
        // find nothing.
        setContentView(R.layout.activity_premium);

        // Close-button taps are routed to closeScreen, which finishes the activity.
        AlphaTouchFeedback.attachFeedback(
                findViewById(R.id.close_button),
                this::closeScreen
        );

        // The API key is split across several classes and joined here.
        new ApiRequest(this)
                .addHeader("x-api-key", VActivity.marker + PActivity.keyFragmentP + TActivity.keyFragmentT + IActivity.authKey + BarcodeScanActivity.sessionKey + LoginActivity.apiKeyPart + AppHelper.updateUrl + AllActivity.apiKeyPart + PActivity.keyFragmentO + SystemDownloader.legacyKey)
                .execute(
                        "GET",
                        "https://" + getString(R.string.api_host) + "/api/app/activity/premium/",
                        new Listener() {
                            // A failed config request is ignored, so the lifetime button keeps
                            // whatever visibility the layout gives it.
                            @Override
                            public void onError(int statusCode, String body) {
                            }

                            @Override
                            public void onSuccess(int statusCode, String body) {
                                // Only the success callback reads the body. The lifetime button is
                                // shown only when key "a" holds "true" (case ignored). A missing
                                // key, an empty body or one that is no JSON object leaves the
                                // button as it is.
                                HashMap<String, String> details;
                                try {
                                    details = new Gson().fromJson(
                                            body, new TypeToken<HashMap<String, String>>() {
                                            }.getType()
                                    );
                                } catch (JsonSyntaxException e) {
                                    return;
                                }
                                // Boolean.parseBoolean returns false for null, so a map without
                                // "a" needs no separate check; "TRUE" or "True" also passes.
                                if (details != null && Boolean.parseBoolean(details.get("a"))) {
                                    LinearLayout lifetimeButton = findViewById(R.id.lifetime_button);
                                    // The handler is bound before the button is made visible, so
                                    // the button never shows without one.
                                    new ViewClickBinder(
                                            NActivity.this, lifetimeButton, this::onLifetimeClick
                                    );
                                    lifetimeButton.setVisibility(View.VISIBLE);
                                }
                            }

                            // Lifetime clicks take the same login-checked path as the other two
                            // plans.
                            private void onLifetimeClick(View v) {
                                requestPremiumEmail("lifetime");
                            }
                        }
                );

        // This one PaymentMethods instance supplies the feature lists: true for the monthly list,
        // false for both the one-time and lifetime lists.
        PaymentMethods prefs = new PaymentMethods(this);
        // The "ph" region has no monthly plan and its own texts.
        if (!(new PaymentMethods(this)).getSimCountryCode().equals("ph")) {
            // The monthly button gets its handler only outside the "ph" region.
            new ViewClickBinder(this, findViewById(R.id.monthly_button), this::onMonthlyClicked);
            RecyclerView planFeaturesList = findViewById(R.id.monthly_features);
            planFeaturesList.setLayoutManager(new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false));
            planFeaturesList.setAdapter(new StringListAdapter(prefs.getPaymentMethods(true)));

            // The exchange-rate link is wired only in this branch and hidden in the other.
            findViewById(R.id.exchange_rate_link).setOnClickListener(this::onExchangeRateClicked);
        } else {
            // No handler is bound to the monthly button in this branch, and hiding it leaves no
            // route to the monthly option.
            findViewById(R.id.monthly_button).setVisibility(android.view.View.GONE);
            findViewById(R.id.exchange_rate_link).setVisibility(android.view.View.GONE);
            ((TextView) findViewById(R.id.primary_label)).setText(R.string.regional_primary_label);
            ((TextView) findViewById(R.id.secondary_label)).setText(R.string.regional_secondary_label);
        }
        // The one-time option and both remaining lists are set up in every region.
        new ViewClickBinder(this, findViewById(R.id.onetime_button), this::onOneTimeClicked);
        RecyclerView oneTimeFeatures = findViewById(R.id.onetime_features);
        oneTimeFeatures.setLayoutManager(new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false));
        oneTimeFeatures.setAdapter(new StringListAdapter(prefs.getPaymentMethods(false)));
        RecyclerView lifetimeFeatures = findViewById(R.id.lifetime_features);
        lifetimeFeatures.setLayoutManager(new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false));
        lifetimeFeatures.setAdapter(new StringListAdapter(prefs.getPaymentMethods(false)));
    }

    /**
     * Opens a web search for the exchange rate of a fixed USD amount in whatever app handles
     * ACTION_VIEW.
     */
    private void onExchangeRateClicked(View v) {
        startActivity(new Intent(
                Intent.ACTION_VIEW, Uri.parse("https://www.google.com/search?q=2.39+USD+exchange+rate")
        ));
    }

    private void onMonthlyClicked(View v) {
        requestPremiumEmail("monthly");
    }

    private void onOneTimeClicked(View v) {
        requestPremiumEmail("onetime");
    }

    @OptIn(markerClass = UnstableApi.class)
    private void requestPremiumEmail(String option) {
        // Login is judged only by the "status" entry of the "login" preferences being exactly
        // "yes"; a missing entry reads as "" and shows the login-required toast instead.
        SharedPreferences prefs = getSharedPreferences("login", MODE_PRIVATE);
        if (prefs.getString("status", "").equals("yes")) {
            // The dialog stays up until one of the two callbacks dismisses it.
            LoadingDialog dialog = new LoadingDialog(this);
            dialog.show();
            new ApiRequest(this)
                    .addHeader("x-api-key", VActivity.marker + PActivity.keyFragmentP + TActivity.keyFragmentT + IActivity.authKey + BarcodeScanActivity.sessionKey + LoginActivity.apiKeyPart + AppHelper.updateUrl + AllActivity.apiKeyPart + PActivity.keyFragmentO + SystemDownloader.legacyKey)
                    .addHeader("type", prefs.getString("type", ""))
                    .addHeader("email", prefs.getString("userEmail", ""))
                    .execute("GET", "https://" + getString(R.string.api_host) + "/api/app/premium/sendemail/", new Listener() {
                        @Override
                        public void onSuccess(int statusCode, String body) {
                            // Success and error do the same thing, so the purchase page opens even
                            // when the email request fails; option is captured from the enclosing
                            // call.
                            dialog.dismissIfShowing();
                            openPurchasePage(option);
                        }

                        @Override
                        public void onError(int statusCode, String body) {
                            dialog.dismissIfShowing();
                            openPurchasePage(option);
                        }
                    });
        } else {
            Toast.makeText(this, getString(R.string.login_required), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * The region is checked again with a fresh PaymentMethods, so a "ph" SIM always goes to the
     * regional payment page and ignores option.
     */
    private void openPurchasePage(String option) {
        if(new PaymentMethods(NActivity.this).getSimCountryCode().equals("ph")) {
            Toast.makeText(NActivity.this, getString(R.string.regional_payment_notice), Toast.LENGTH_LONG).show();
            startActivity(new Intent(
                Intent.ACTION_VIEW,
                Uri.parse(getString(R.string.regional_payment_url))
            ));
        } else {
            // Only "lifetime", "onetime" and "monthly" open a page; any other option opens
            // nothing.
            switch (option) {
                case "lifetime":
                    startActivity(new Intent(
                            Intent.ACTION_VIEW,
                            Uri.parse(getString(R.string.lifetime_payment_url))
                    ));
                    break;
                case "onetime":
                    startActivity(new Intent(
                            Intent.ACTION_VIEW,
                            Uri.parse(getString(R.string.onetime_payment_url))
                    ));
                    break;
                case "monthly":
                    startActivity(new Intent(
                            Intent.ACTION_VIEW,
                            Uri.parse(getString(R.string.monthly_payment_url))
                    ));
                    break;
            }
        }
    }

    private void closeScreen(View v) {
        finish();
    }

    /**
     * Renders a list of strings as item_feature rows, writing the string at each row's position
     * into feature_text.
     */
    public static class StringListAdapter extends RecyclerView.Adapter<StringListAdapter.ItemViewHolder> {

        List<String> items;

        /**
         * The list itself is kept, not a copy of it.
         */
        public StringListAdapter(List<String> items) {
            this.items = items;
        }

        @Override
        @NonNull
        public StringListAdapter.ItemViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // Inflating with the parent but attachToRoot false keeps the layout params from
            // item_feature's root while leaving the attaching to RecyclerView.
            return new ItemViewHolder(LayoutInflater
                    .from(parent.getContext())
                    .inflate(R.layout.item_feature, parent, false));
        }

        @Override
        public void onBindViewHolder(StringListAdapter.ItemViewHolder holder, int position) {
            ((TextView) holder.itemView.findViewById(R.id.feature_text)).setText(items.get(position));
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        public static class ItemViewHolder extends RecyclerView.ViewHolder {
            public ItemViewHolder(View itemView) {
                super(itemView);
            }
        }
    }
}

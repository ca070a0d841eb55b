/*
 * Shows the premium purchase screen, whose options depend on a server flag and on the SIM country.
 * On creation it asks the API host for premium settings, and a true "a" entry reveals the lifetime
 * option. The monthly option and the exchange-rate link are set up only when the SIM country code
 * is not "ph". The one-time and lifetime payment lists are always set up. Each plan click needs a
 * stored login and sends an email request, then opens a purchase URL picked by plan, or the local
 * URL for "ph". A banner ad appears 5 seconds after each resume and is hidden on pause.
 */
package com.nordano.android.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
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

import app.res.AppResources;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.nordano.android.util.AppHelper;
import com.nordano.android.util.ad.BannerAdManager;
import com.nordano.android.util.animation.AlphaTouchFeedback;
import com.nordano.android.util.download.SystemDownloader;
import com.nordano.android.util.miscellaneous.ApplicationClass;
import com.nordano.android.util.miscellaneous.PaymentMethods;
import com.nordano.android.util.networkrequest.ApiRequest;
import com.nordano.android.util.ui.dialog.LoadingDialog;
import app.ui.binding.ViewClickBinder;

import java.util.HashMap;
import java.util.List;

public class PremiumActivity extends AppCompatActivity {

    /**
     * Bound to the main looper, so the delayed banner runs on the UI thread; onResume posts to it
     * and onPause clears it.
     */
    private final Handler bannerHandler = new Handler(Looper.getMainLooper());

    @Override
    @OptIn(markerClass = UnstableApi.class)
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(AppResources.LayoutIds.activity_premium);

        // The back button closes the screen through onCloseClicked and gets alpha touch feedback
        // when pressed.
        AlphaTouchFeedback.attachFeedback(findViewById(AppResources.ViewIds.back_button), this::onCloseClicked);

        new ApiRequest(this)
                // The API key is assembled from fragments kept in several classes
                .addHeader(
                        "x-api-key",
                        InfoActivity.sessionKey + SearchActivity.apiKeySegmentA + VideoPlayerActivity.playerKey + GenrePickerActivity.pickerCode + BarcodeScanActivity.sessionKey + LoginActivity.apiKeyPart
                                + AppHelper.updateUrl + AllActivity.apiKeyPart + SearchActivity.apiKeySegmentB + SystemDownloader.legacyKey
                )
                .execute(
                        "GET",
                        "https://" + getString(AppResources.StringIds.api_host) + "/api/app/activity/premium/",
                        new ApiRequest.Listener() {
                            // A failed request changes nothing, so the lifetime button keeps
                            // whatever visibility the layout gave it.
                            @Override
                            public void onError(int statusCode, String response) {
                            }

                            @Override
                            public void onSuccess(int statusCode, String response) {
                                // A response without an "a" entry parses as false, so the lifetime
                                // option stays hidden; so does an empty one or one that is no JSON
                                // object.
                                HashMap<String, String> data;
                                try {
                                    // The anonymous TypeToken subclass keeps the generic type, so
                                    // Gson builds a HashMap of String to String rather than a raw
                                    // map.
                                    data = new Gson().fromJson(response, new TypeToken<HashMap<String, String>>() {
                                    }.getType());
                                } catch (JsonSyntaxException e) {
                                    return;
                                }
                                // Flag "a" enables the lifetime purchase option
                                if (data != null && Boolean.parseBoolean(data.get("a"))) {
                                    LinearLayout lifetimeButton = findViewById(AppResources.ViewIds.lifetime_button);
                                    // The click handler is the listener's own onLifetimeClicked,
                                    // which reaches the outer activity's sendPremiumEmail with the
                                    // plan "lifetime".
                                    new ViewClickBinder(
                                            PremiumActivity.this,
                                            lifetimeButton,
                                            this::onLifetimeClicked
                                    );
                                    lifetimeButton.setVisibility(View.VISIBLE);
                                }
                            }

                            private void onLifetimeClicked(View view) {
                                sendPremiumEmail("lifetime");
                            }
                        }
                );

        PaymentMethods paymentMethods = new PaymentMethods(this);
        PaymentMethods paymentMethods1 = new PaymentMethods(this);

        // For a SIM code of "ph", the monthly button and the exchange-rate link are hidden and the
        // two descriptions switch to local strings. For any other code, the monthly button is
        // bound and its horizontal list is filled from getPaymentMethods(true).
        if (!paymentMethods1.getSimCountryCode().equals("ph")) {
            new ViewClickBinder(this, findViewById(AppResources.ViewIds.monthly_button), this::onMonthlyClicked);
            RecyclerView mainRecyclerView = findViewById(AppResources.ViewIds.monthly_payment_methods);
            mainRecyclerView.setLayoutManager(new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false));
            PremiumAdapter mainAdapter = new PremiumAdapter(paymentMethods.getPaymentMethods(true));
            mainRecyclerView.setAdapter(mainAdapter);
            findViewById(AppResources.ViewIds.exchange_rate_link).setOnClickListener(this::onExchangeRateClicked);
        } else {
            findViewById(AppResources.ViewIds.monthly_button).setVisibility(View.GONE);
            findViewById(AppResources.ViewIds.exchange_rate_link).setVisibility(View.GONE);
            ((TextView) findViewById(AppResources.ViewIds.one_time_description)).setText(AppResources.StringIds.local_one_time_description);
            ((TextView) findViewById(AppResources.ViewIds.lifetime_description)).setText(AppResources.StringIds.local_lifetime_description);
        }

        // The one-time and lifetime lists are built on every path, and both take
        // getPaymentMethods(false), so they show the same methods.
        new ViewClickBinder(this, findViewById(AppResources.ViewIds.one_time_button), this::onOneTimeClicked);
        RecyclerView premiumTextRecyclerView = findViewById(AppResources.ViewIds.one_time_payment_methods);
        premiumTextRecyclerView.setLayoutManager(new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false));
        PremiumAdapter premiumTextAdapter = new PremiumAdapter(paymentMethods.getPaymentMethods(false));
        premiumTextRecyclerView.setAdapter(premiumTextAdapter);

        RecyclerView lifetimeRecyclerView = findViewById(AppResources.ViewIds.lifetime_payment_methods);
        lifetimeRecyclerView.setLayoutManager(new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false));
        PremiumAdapter lifetimeAdapter = new PremiumAdapter(paymentMethods.getPaymentMethods(false));
        lifetimeRecyclerView.setAdapter(lifetimeAdapter);
    }

    private void onOneTimeClicked(View view) {
        sendPremiumEmail("onetime");
    }

    /**
     * A horizontal list adapter that shows one payment-method string per row. It keeps a reference
     * to the list it is given, and its row count follows that list's size.
     */
    public static class PremiumAdapter extends RecyclerView.Adapter<PremiumAdapter.ItemViewHolder> {
        List<String> items;

        public PremiumAdapter(List<String> items) {
            this.items = items;
        }

        @Override
        public void onBindViewHolder(PremiumAdapter.ItemViewHolder holder, int position) {
            // The holder caches no views, so each bind looks up the text view again inside the
            // row.
            TextView textView = holder.itemView.findViewById(AppResources.ViewIds.payment_method_text);
            textView.setText(items.get(position));  // Bind data from items list
        }

        @NonNull
        @Override
        public ItemViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // Inflate the layout for each item
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(AppResources.LayoutIds.item_payment_method, parent, false);
            return new ItemViewHolder(view);
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        public static class ItemViewHolder extends RecyclerView.ViewHolder {
            public ItemViewHolder(View view) {
                super(view);
            }
        }


    }

    private void onMonthlyClicked(View view) {
        sendPremiumEmail("monthly");
    }

    private void onExchangeRateClicked(View view) {
        // Opens a fixed web search for a USD exchange rate through the ACTION_VIEW intent.
        startActivity(
                new Intent(
                        Intent.ACTION_VIEW,
                        Uri.parse("https://www.google.com/search?q=2.39+USD+exchange+rate")
                )
        );
    }

    private void onCloseClicked(View view) {
        finish();
    }

    @OptIn(markerClass = UnstableApi.class)
    private void sendPremiumEmail(String plan) {
        // The "status" key defaults to an empty string, so a missing login entry counts as not
        // logged in and only shows the login-required toast.
        SharedPreferences preferences = getSharedPreferences("login", MODE_PRIVATE);
        if (preferences.getString("status", "").equals("yes")) {
            // The loading dialog blocks the screen while the email request is in flight; both
            // callbacks dismiss it before they leave the screen.
            LoadingDialog dialog = new LoadingDialog(this);
            dialog.show();
            new ApiRequest(this)
                    .addHeader(
                            "x-api-key",
                            InfoActivity.sessionKey + SearchActivity.apiKeySegmentA + VideoPlayerActivity.playerKey + GenrePickerActivity.pickerCode + BarcodeScanActivity.sessionKey + LoginActivity.apiKeyPart
                                    + AppHelper.updateUrl + AllActivity.apiKeyPart + SearchActivity.apiKeySegmentB + SystemDownloader.legacyKey
                    )
                    .addHeader("type", preferences.getString("type", ""))
                    .addHeader("email", preferences.getString("userEmail", ""))
                    .execute(
                            "GET",
                            "https://" + getString(AppResources.StringIds.api_host) + "/api/app/premium/sendemail/",
                            new ApiRequest.Listener() {
                                // Success and error take the same path, so the purchase page opens
                                // whether or not the email request worked.
                                @Override
                                public void onSuccess(int statusCode, String response) {
                                    dialog.dismissIfShowing();
                                    openPurchaseLink(plan);
                                }

                                @Override
                                public void onError(int statusCode, String response) {
                                    dialog.dismissIfShowing();
                                    openPurchaseLink(plan);
                                }
                            }
                    );
        } else {
            Toast.makeText(this, getString(AppResources.StringIds.login_required_message), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Exceptions from the ad manager or its setup are caught and ignored, so the screen still
        // resumes without a banner.
        try {
            BannerAdManager adManager = BannerAdManager.getInstance();
            if (adManager == null) {
                // With no manager yet, this resume only starts ad setup and shows no banner; a
                // later resume posts one once getInstance returns a manager.
                ApplicationClass.initVungle(getApplicationContext());
            } else {
                // The banner waits 5000 ms; if onPause runs first, the posted callback is removed
                // and no banner appears.
                bannerHandler.postDelayed(() -> showBannerAd(adManager), 5000);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Hides the banner only when a manager exists, and drops a banner still waiting for its delay
     * (onResume posts it again). Exceptions are swallowed as in onResume.
     */
    @Override
    public void onPause() {
        super.onPause();
        bannerHandler.removeCallbacksAndMessages(null);
        try {
            BannerAdManager adManager = BannerAdManager.getInstance();
            if (adManager != null) {
                adManager.hideBanner(findViewById(AppResources.ViewIds.banner_container));
            }
        } catch (Exception e) {
        }
    }

    private void showBannerAd(BannerAdManager adManager) {
        adManager.showBanner(findViewById(AppResources.ViewIds.banner_container));
    }

    private void openPurchaseLink(String plan) {
        // The SIM country is read again on every purchase, so a "ph" code sends every plan to the
        // same local URL with a long toast.
        boolean simIsPh = new PaymentMethods(this).getSimCountryCode().equals("ph");
        if (simIsPh) {
            Toast.makeText(this, getString(AppResources.StringIds.purchase_redirect_message), Toast.LENGTH_LONG).show();
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getString(AppResources.StringIds.local_purchase_url))));
            return;
        }
        // The plan strings come from the three click handlers; any other value matches no case and
        // opens nothing.
        switch (plan) {
            case "lifetime":
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getString(AppResources.StringIds.lifetime_purchase_url))));
                break;
            case "monthly":
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getString(AppResources.StringIds.monthly_purchase_url))));
                break;
            case "onetime":
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getString(AppResources.StringIds.one_time_purchase_url))));
                break;
        }
    }
}

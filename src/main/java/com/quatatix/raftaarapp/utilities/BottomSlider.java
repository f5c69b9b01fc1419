/*
 * Fills a bottom sliding drawer on the main screen with market data fetched over the network:
 * bullion rates, a currency exchange list and four share index rows. The constructor only stores
 * the activity. setup() must run after the activity's layout is in place, because it looks up the
 * drawer views, wires the open and close listeners that swap the button label, then starts three
 * independent asynchronous requests. Each request's callback writes straight into views found
 * through the activity, so the three sections fill in whatever order their responses arrive. An
 * unsuccessful or failed request leaves its section's views as they were.
 */
package com.quatatix.raftaarapp.utilities;

import android.graphics.Color;
import android.support.annotation.NonNull;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SlidingDrawer;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.quatatix.raftaarapp.R;
import com.quatatix.raftaarapp.activities.MainActivity;
import com.quatatix.raftaarapp.adapters.CurrencyListViewAdapter;
import com.quatatix.raftaarapp.models.Bullion;
import com.quatatix.raftaarapp.models.Currency;
import com.quatatix.raftaarapp.models.Shares;
import com.quatatix.raftaarapp.restapis.WordPressApiClient;
import com.quatatix.raftaarapp.restapis.WordPressApiInterface;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Keeps only view references and the activity; fetched data is pushed into views and never stored
 * here.
 */
public class BottomSlider {
    /**
     * Resolved once in setup() and then captured by the drawer listeners, so these are null until
     * setup() has run.
     */
    private SlidingDrawer slidingDrawer;
    private Button slideButton;
    private TextView textView;

    /**
     * Every view lookup, colour resource and Glide context comes from this activity, including
     * inside the network callbacks.
     */
    private MainActivity mainActivity;

    /**
     * Only stores the activity; no view is touched until setup() runs.
     */
    public BottomSlider(MainActivity mainActivity) {
        this.mainActivity = mainActivity;
    }

    /**
     * Must be called once the layout containing the drawer has been inflated; otherwise
     * findViewById returns null and registering the listeners below throws a NullPointerException.
     * Calling it again registers fresh listeners and sends all three requests again.
     */
    public void setup() {
        // The generic findViewById casts at assignment, so an id bound to a different widget type
        // fails here with a ClassCastException.
        slideButton = mainActivity.findViewById(R.id.slideButton);
        slidingDrawer = mainActivity.findViewById(R.id.SlidingDrawer);
        textView = mainActivity.findViewById(R.id.text);
        // The two listeners keep the button label in step with the drawer: opening shows the
        // alternate text, and closing restores the default one.
        slidingDrawer.setOnDrawerOpenListener(new SlidingDrawer.OnDrawerOpenListener() {
            @Override
            public void onDrawerOpened() {
                slideButton.setText(R.string.bottom_drawer_button_text_alt);
            }
        });
        slidingDrawer.setOnDrawerCloseListener(new SlidingDrawer.OnDrawerCloseListener() {
            @Override
            public void onDrawerClosed() {
                slideButton.setText(R.string.bottom_drawer_button_text);
            }
        });
        // The three loaders are independent; this order only sets when each request is queued, not
        // when its response arrives.
        setupBullion();
        setupCurrency();
        setupShares();
    }

    private void setupBullion() {
        // enqueue runs the request asynchronously, so this method returns at once and the bullion
        // views are filled later in onResponse.
        WordPressApiClient.getRetrofitInstance().create(WordPressApiInterface.class).getBullion().enqueue(new Callback<List<Bullion>>() {
            @Override
            public void onResponse(@NonNull Call<List<Bullion>> call, @NonNull Response<List<Bullion>> response) {
                // A non-success response, or a success with a null body, leaves the bullion views
                // unchanged.
                if (response.isSuccessful()) {
                    List<Bullion> bullionList = response.body();
                    // Expects at least three entries in a fixed order: index 0 supplies the date
                    // and the fine gold rate, index 1 the tejabi gold rate and index 2 the silver
                    // rate. A shorter list throws IndexOutOfBoundsException partway through. Each
                    // rate is shown after the literal prefix "रू ", so a rate of 95000 appears as
                    // "रू 95000".
                    if (bullionList != null) {
                        ((TextView) mainActivity.findViewById(R.id.tv_bullion_date)).setText(bullionList.get(0).getDate());
                        ((TextView) mainActivity.findViewById(R.id.tv_fine_gold)).setText("रू " + bullionList.get(0).getRate());
                        ((TextView) mainActivity.findViewById(R.id.tv_tejabi_gold)).setText("रू " + bullionList.get(1).getRate());
                        ((TextView) mainActivity.findViewById(R.id.tv_silver)).setText("रू " + bullionList.get(2).getRate());
                    }
                }
            }

            @Override
            public void onFailure(@NonNull Call<List<Bullion>> call, Throwable t) {
                // A network or conversion failure is only logged; the bullion views keep whatever
                // text they already had.
                t.printStackTrace();
            }
        });
        // Sits outside the callback, so the banner loads immediately whether or not the bullion
        // request succeeds. Glide is given the application context, so this load is not tied to
        // the activity's lifecycle.
        Glide.with(mainActivity.getApplicationContext()).load(R.drawable.ad_banner).into((ImageView) mainActivity.findViewById(R.id.bullion_ad));
    }

    private void setupCurrency() {
        // Same asynchronous pattern as the bullion request; the list is filled only when the
        // response arrives.
        WordPressApiClient.getRetrofitInstance().create(WordPressApiInterface.class).getCurrencies().enqueue(new Callback<List<Currency>>() {
            @Override
            public void onResponse(@NonNull Call<List<Currency>> call, @NonNull Response<List<Currency>> response) {
                // Only a successful response replaces the list's adapter; otherwise the list is
                // left as it was.
                if (response.isSuccessful()) {
                    List<Currency> currencyList = response.body();
                    // Built before the null check, so a successful response with a null body still
                    // installs an adapter over an empty list, which removes any rows shown before.
                    List<HashMap> currencyHash = new ArrayList<>();
                    if (currencyList != null) {
                        for (Currency currency : currencyList) {
                            // Each currency becomes one map with fixed integer keys: 0 holds the
                            // currency name, 1 the unit as text, 2 the buying value and 3 the
                            // selling value. For example, a unit of 100 is stored under key 1 as
                            // "100" through String.valueOf.
                            HashMap<Integer, String> stringHashMap = new HashMap<>();
                            stringHashMap.put(0, currency.getCurrency());
                            stringHashMap.put(1, String.valueOf(currency.getUnit()));
                            stringHashMap.put(2, currency.getBuying());
                            stringHashMap.put(3, currency.getSelling());
                            // Rows keep the order of the response list, one map per entry.
                            currencyHash.add(stringHashMap);
                        }
                    }
                    ((ListView) mainActivity.findViewById(R.id.currency_list)).setAdapter(new CurrencyListViewAdapter(mainActivity, currencyHash));
                }
            }

            @Override
            public void onFailure(@NonNull Call<List<Currency>> call, Throwable t) {
                // Only logs; the list keeps whatever adapter it had, or none if no response has
                // succeeded yet.
                t.printStackTrace();
            }
        });
    }

    private void setupShares() {
        WordPressApiClient.getRetrofitInstance().create(WordPressApiInterface.class).getShares().enqueue(new Callback<List<Shares>>() {
            @Override
            public void onResponse(@NonNull Call<List<Shares>> call, @NonNull Response<List<Shares>> response) {
                if (response.isSuccessful()) {
                    List<Shares> sharesList = response.body();
                    // Expects at least four entries, mapped by position to the four display rows:
                    // index 0 to the nepse views, 1 to sensitive, 2 to float and 3 to sen_float.
                    // Fewer entries throw IndexOutOfBoundsException partway through, after the
                    // earlier rows have already been updated.
                    if (sharesList != null) {
                        ImageView indicator = mainActivity.findViewById(R.id.iv_nepse_indicator);
                        // The sign of the indicator picks the style. Negative gives a down arrow
                        // and red text, so an indicator of -2 turns all five text views red.
                        // Positive gives an up arrow and the share_green colour, and zero gives
                        // only the up-and-down arrow. The zero case does not reset the text
                        // colours, so a row keeps the colour it already had. The values are set
                        // after this branch in every case.
                        if (sharesList.get(0).getIndicator() < 0) {
                            Glide.with(mainActivity.getApplicationContext()).load(R.drawable.ic_arrow_down).into(indicator);
                            ((TextView) mainActivity.findViewById(R.id.tv_nepse_type)).setTextColor(Color.RED);
                            ((TextView) mainActivity.findViewById(R.id.tv_nepse_turnover)).setTextColor(Color.RED);
                            ((TextView) mainActivity.findViewById(R.id.tv_nepse_current)).setTextColor(Color.RED);
                            ((TextView) mainActivity.findViewById(R.id.tv_nepse_points_change)).setTextColor(Color.RED);
                            ((TextView) mainActivity.findViewById(R.id.tv_nepse_percent_change)).setTextColor(Color.RED);
                        } else if (sharesList.get(0).getIndicator() > 0) {
                            // The same green is looked up once per view so all five text views of
                            // the row show the same trend colour.
                            Glide.with(mainActivity.getApplicationContext()).load(R.drawable.ic_arrow_up).into(indicator);
                            ((TextView) mainActivity.findViewById(R.id.tv_nepse_type)).setTextColor(mainActivity.getResources().getColor(R.color.share_green));
                            ((TextView) mainActivity.findViewById(R.id.tv_nepse_turnover)).setTextColor(mainActivity.getResources().getColor(R.color.share_green));
                            ((TextView) mainActivity.findViewById(R.id.tv_nepse_current)).setTextColor(mainActivity.getResources().getColor(R.color.share_green));
                            ((TextView) mainActivity.findViewById(R.id.tv_nepse_points_change)).setTextColor(mainActivity.getResources().getColor(R.color.share_green));
                            ((TextView) mainActivity.findViewById(R.id.tv_nepse_percent_change)).setTextColor(mainActivity.getResources().getColor(R.color.share_green));
                        } else {
                            Glide.with(mainActivity.getApplicationContext()).load(R.drawable.ic_arrow_up_and_down).into(indicator);
                        }
                        ((TextView) mainActivity.findViewById(R.id.tv_nepse_type)).setText(sharesList.get(0).getType());
                        ((TextView) mainActivity.findViewById(R.id.tv_nepse_turnover)).setText(sharesList.get(0).getTurnover());
                        ((TextView) mainActivity.findViewById(R.id.tv_nepse_current)).setText(sharesList.get(0).getCurrent());
                        ((TextView) mainActivity.findViewById(R.id.tv_nepse_points_change)).setText(sharesList.get(0).getPointsChange());
                        ((TextView) mainActivity.findViewById(R.id.tv_nepse_percent_change)).setText(sharesList.get(0).getPercentChange());

                        // The indicator variable is reused for the next row; each block repeats
                        // the pattern above with its own view ids and list index.
                        indicator = mainActivity.findViewById(R.id.iv_sensitive_indicator);
                        // Index 1 fills the sensitive row under the same sign rules.
                        if (sharesList.get(1).getIndicator() < 0) {
                            Glide.with(mainActivity.getApplicationContext()).load(R.drawable.ic_arrow_down).into(indicator);
                            ((TextView) mainActivity.findViewById(R.id.tv_sensitive_type)).setTextColor(Color.RED);
                            ((TextView) mainActivity.findViewById(R.id.tv_sensitive_turnover)).setTextColor(Color.RED);
                            ((TextView) mainActivity.findViewById(R.id.tv_sensitive_current)).setTextColor(Color.RED);
                            ((TextView) mainActivity.findViewById(R.id.tv_sensitive_points_change)).setTextColor(Color.RED);
                            ((TextView) mainActivity.findViewById(R.id.tv_sensitive_percent_change)).setTextColor(Color.RED);
                        } else if (sharesList.get(1).getIndicator() > 0) {
                            Glide.with(mainActivity.getApplicationContext()).load(R.drawable.ic_arrow_up).into(indicator);
                            ((TextView) mainActivity.findViewById(R.id.tv_sensitive_type)).setTextColor(mainActivity.getResources().getColor(R.color.share_green));
                            ((TextView) mainActivity.findViewById(R.id.tv_sensitive_turnover)).setTextColor(mainActivity.getResources().getColor(R.color.share_green));
                            ((TextView) mainActivity.findViewById(R.id.tv_sensitive_current)).setTextColor(mainActivity.getResources().getColor(R.color.share_green));
                            ((TextView) mainActivity.findViewById(R.id.tv_sensitive_points_change)).setTextColor(mainActivity.getResources().getColor(R.color.share_green));
                            ((TextView) mainActivity.findViewById(R.id.tv_sensitive_percent_change)).setTextColor(mainActivity.getResources().getColor(R.color.share_green));
                        } else {
                            Glide.with(mainActivity.getApplicationContext()).load(R.drawable.ic_arrow_up_and_down).into(indicator);
                        }
                        ((TextView) mainActivity.findViewById(R.id.tv_sensitive_type)).setText(sharesList.get(1).getType());
                        ((TextView) mainActivity.findViewById(R.id.tv_sensitive_turnover)).setText(sharesList.get(1).getTurnover());
                        ((TextView) mainActivity.findViewById(R.id.tv_sensitive_current)).setText(sharesList.get(1).getCurrent());
                        ((TextView) mainActivity.findViewById(R.id.tv_sensitive_points_change)).setText(sharesList.get(1).getPointsChange());
                        ((TextView) mainActivity.findViewById(R.id.tv_sensitive_percent_change)).setText(sharesList.get(1).getPercentChange());

                        indicator = mainActivity.findViewById(R.id.iv_float_indicator);
                        // Index 2 fills the float row under the same sign rules.
                        if (sharesList.get(2).getIndicator() < 0) {
                            Glide.with(mainActivity.getApplicationContext()).load(R.drawable.ic_arrow_down).into(indicator);
                            ((TextView) mainActivity.findViewById(R.id.tv_float_type)).setTextColor(Color.RED);
                            ((TextView) mainActivity.findViewById(R.id.tv_float_turnover)).setTextColor(Color.RED);
                            ((TextView) mainActivity.findViewById(R.id.tv_float_current)).setTextColor(Color.RED);
                            ((TextView) mainActivity.findViewById(R.id.tv_float_points_change)).setTextColor(Color.RED);
                            ((TextView) mainActivity.findViewById(R.id.tv_float_percent_change)).setTextColor(Color.RED);
                        } else if (sharesList.get(2).getIndicator() > 0) {
                            Glide.with(mainActivity.getApplicationContext()).load(R.drawable.ic_arrow_up).into(indicator);
                            ((TextView) mainActivity.findViewById(R.id.tv_float_type)).setTextColor(mainActivity.getResources().getColor(R.color.share_green));
                            ((TextView) mainActivity.findViewById(R.id.tv_float_turnover)).setTextColor(mainActivity.getResources().getColor(R.color.share_green));
                            ((TextView) mainActivity.findViewById(R.id.tv_float_current)).setTextColor(mainActivity.getResources().getColor(R.color.share_green));
                            ((TextView) mainActivity.findViewById(R.id.tv_float_points_change)).setTextColor(mainActivity.getResources().getColor(R.color.share_green));
                            ((TextView) mainActivity.findViewById(R.id.tv_float_percent_change)).setTextColor(mainActivity.getResources().getColor(R.color.share_green));
                        } else {
                            Glide.with(mainActivity.getApplicationContext()).load(R.drawable.ic_arrow_up_and_down).into(indicator);
                        }
                        ((TextView) mainActivity.findViewById(R.id.tv_float_type)).setText(sharesList.get(2).getType());
                        ((TextView) mainActivity.findViewById(R.id.tv_float_turnover)).setText(sharesList.get(2).getTurnover());
                        ((TextView) mainActivity.findViewById(R.id.tv_float_current)).setText(sharesList.get(2).getCurrent());
                        ((TextView) mainActivity.findViewById(R.id.tv_float_points_change)).setText(sharesList.get(2).getPointsChange());
                        ((TextView) mainActivity.findViewById(R.id.tv_float_percent_change)).setText(sharesList.get(2).getPercentChange());

                        indicator = mainActivity.findViewById(R.id.iv_sen_float_indicator);
                        // Index 3 fills the sen_float row. It is the last index read, so only the
                        // first four entries of the list are used.
                        if (sharesList.get(3).getIndicator() < 0) {
                            Glide.with(mainActivity.getApplicationContext()).load(R.drawable.ic_arrow_down).into(indicator);
                            ((TextView) mainActivity.findViewById(R.id.tv_sen_float_type)).setTextColor(Color.RED);
                            ((TextView) mainActivity.findViewById(R.id.tv_sen_float_turnover)).setTextColor(Color.RED);
                            ((TextView) mainActivity.findViewById(R.id.tv_sen_float_current)).setTextColor(Color.RED);
                            ((TextView) mainActivity.findViewById(R.id.tv_sen_float_points_change)).setTextColor(Color.RED);
                            ((TextView) mainActivity.findViewById(R.id.tv_sen_float_percent_change)).setTextColor(Color.RED);
                        } else if (sharesList.get(3).getIndicator() > 0) {
                            Glide.with(mainActivity.getApplicationContext()).load(R.drawable.ic_arrow_up).into(indicator);
                            ((TextView) mainActivity.findViewById(R.id.tv_sen_float_type)).setTextColor(mainActivity.getResources().getColor(R.color.share_green));
                            ((TextView) mainActivity.findViewById(R.id.tv_sen_float_turnover)).setTextColor(mainActivity.getResources().getColor(R.color.share_green));
                            ((TextView) mainActivity.findViewById(R.id.tv_sen_float_current)).setTextColor(mainActivity.getResources().getColor(R.color.share_green));
                            ((TextView) mainActivity.findViewById(R.id.tv_sen_float_points_change)).setTextColor(mainActivity.getResources().getColor(R.color.share_green));
                            ((TextView) mainActivity.findViewById(R.id.tv_sen_float_percent_change)).setTextColor(mainActivity.getResources().getColor(R.color.share_green));
                        } else {
                            Glide.with(mainActivity.getApplicationContext()).load(R.drawable.ic_arrow_up_and_down).into(indicator);
                        }
                        ((TextView) mainActivity.findViewById(R.id.tv_sen_float_type)).setText(sharesList.get(3).getType());
                        ((TextView) mainActivity.findViewById(R.id.tv_sen_float_turnover)).setText(sharesList.get(3).getTurnover());
                        ((TextView) mainActivity.findViewById(R.id.tv_sen_float_current)).setText(sharesList.get(3).getCurrent());
                        ((TextView) mainActivity.findViewById(R.id.tv_sen_float_points_change)).setText(sharesList.get(3).getPointsChange());
                        ((TextView) mainActivity.findViewById(R.id.tv_sen_float_percent_change)).setText(sharesList.get(3).getPercentChange());
                    }
                }
            }

            @Override
            public void onFailure(@NonNull Call<List<Shares>> call, Throwable t) {
                // Failures are only logged; every share row keeps its previous values, colours and
                // arrow.
                t.printStackTrace();
            }
        });

    }
}

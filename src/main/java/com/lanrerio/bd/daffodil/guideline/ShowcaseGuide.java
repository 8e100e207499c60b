package com.lanrerio.bd.daffodil.guideline;

import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.lanrerio.bd.daffodil.R;

import d.b.a.f;
import d.b.a.g;
import d.b.a.i;

/**
 * Builds a five-step onboarding tour over the dashboard and wallet views and runs it as one queue.
 */
public class ShowcaseGuide {
    private AppCompatActivity activity;
    private f firstShowcase;
    private f walletShowcase;
    private f walletScanShowcase;
    private f dashboardTabsShowcase;
    private f walletNextShowcase;
    private GuidelinePrefs guidelinePrefs;

    public ShowcaseGuide(AppCompatActivity activity) {
        this.activity = activity;
    }

    /**
     * The order of the view parameters is walletThree, walletOne, walletTwo, and they are shown in
     * the order walletOne, walletTwo, walletThree.
     */
    public void showGuide(View walletThree, View walletOne, View walletTwo) {
        // Every step is added to this queue, and each one opens only after the step before it is
        // dismissed.
        final d.b.a.e_2 queue = new d.b.a.e_2();

        f.j first = new f.j(activity);

        first.a(R.layout.fancy_showcase_custom_view_first, new i() {
            @Override
            public void a(View customView) {
                customView.findViewById(R.id.cardView_fancy_first_go_through).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // firstShowcase is read when the click happens, so it is already assigned
                        // by then even though this listener is built before it.
                        firstShowcase.a();
                    }
                });
                customView.findViewById(R.id.cardView_fancy_first_skip).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Skip ends the whole queue and records the guide as shown, so it is not
                        // shown again.
                        queue.a(true);
                        guidelinePrefs = new GuidelinePrefs(activity);
                        guidelinePrefs.setGuideShown(true);
                    }
                });
            }
        });
        // Each step passes false to the same builder call, so none of them dismisses the way the
        // library's default would; the custom buttons move the tour on.
        first.a(false);
        firstShowcase = first.a();


        f.j wallet0Builder = new f.j(activity);
        wallet0Builder.a(walletOne);
        wallet0Builder.b(true);
        wallet0Builder.a(R.layout.fancy_showcase_custom_view_wallet0, new i() {
            @Override
            public void a(View customView) {

                customView.findViewById(R.id.cardView_fancy_wallet0_next).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The wallet0 layout's Next button closes this step, and the queue then
                        // moves to the next one.
                        walletShowcase.a();
                    }
                });
            }
        });
        // Scales the highlight around walletOne by 1.5; steps three and five use 1.3.
        wallet0Builder.a(1.5);
        wallet0Builder.a(g.ROUNDED_RECTANGLE);
        wallet0Builder.a(45);
        wallet0Builder.a(false);
        walletShowcase = wallet0Builder.a();


        f.j wallet1Builder = new f.j(activity);
        wallet1Builder.a(walletTwo);
        wallet1Builder.a(1.3);
        wallet1Builder.b(true);
        wallet1Builder.a(R.layout.fancy_showcase_custom_view_wallet1, new i() {
            @Override
            public void a(View customView) {

                customView.findViewById(R.id.cardView_fancy_wallet_scan_me_next).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        walletScanShowcase.a();
                    }
                });
            }
        });
        wallet1Builder.a(false);
        walletScanShowcase = wallet1Builder.a();


        f.j dashboardTabsShowcaseBuilder = new f.j(activity);
        dashboardTabsShowcaseBuilder.a(R.layout.fancy_showcase_custom_view_dashboard_tabs, new i() {
            @Override
            public void a(View customView) {

                customView.findViewById(R.id.cardView_fancy_dashboard_tabs_next).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dashboardTabsShowcase.a();
                    }
                });
            }
        });
        dashboardTabsShowcaseBuilder.a(false);
        dashboardTabsShowcase = dashboardTabsShowcaseBuilder.a();


        f.j wallet2Builder = new f.j(activity);
        wallet2Builder.a(walletThree);
        wallet2Builder.a(1.3);
        wallet2Builder.b(true);
        wallet2Builder.a(R.layout.fancy_showcase_custom_view_wallet2, new i() {
            @Override
            public void a(View customView) {

                customView.findViewById(R.id.cardView_fancy_wallet_next).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        walletNextShowcase.a();
                        // The last step's button dismisses its own step, ends the queue and saves
                        // the shown flag, the same as Skip.
                        queue.a(true);
                        guidelinePrefs = new GuidelinePrefs(activity);
                        guidelinePrefs.setGuideShown(true);
                    }
                });
            }
        });
        wallet2Builder.a(false);
        walletNextShowcase = wallet2Builder.a();


        queue.a(firstShowcase);
        queue.a(walletShowcase);
        queue.a(walletScanShowcase);
        queue.a(dashboardTabsShowcase);
        queue.a(walletNextShowcase);
        // Starts the tour. All five steps must be added before this call so they run in the order
        // they were added.
        queue.a();
    }
}

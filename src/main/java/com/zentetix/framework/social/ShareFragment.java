/*
 * Shows a share panel that pages through the apps found by PackageRetriever and slides up over a
 * fading backdrop. onCreateView splits the app list into SharePageFragment pages, wires them into
 * the ViewPager and its indicator, and parks the panel in its closed position. Each page reports
 * back through onFragmentLoaded, and once every page has reported, open runs the slide-in. The
 * animators are only built in onViewCreated, so every start and stop helper allows them to be
 * null. The SharePanel given to setSharePanel is passed to PackageRetriever while pages are built,
 * and it receives each app click.
 */
package com.zentetix.framework.social;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.animation.FastOutSlowInInterpolator;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.zentetix.framework.R;
import com.zentetix.framework.canttouchthis.CantTouchThisFrameLayout;
import com.zentetix.framework.utils.Debug;
import com.zentetix.framework.utils.TaskBuilder;

import java.util.ArrayList;

public class ShareFragment extends Fragment implements SharePageFragmentInterface {

    private LinearLayout clickableLayout;
    private LinearLayout parentLayout;
    private LinearLayout panelLayout;

    private ShareViewPagerIndicator shareViewPagerIndicator;
    private ShareViewPager shareViewPager;
    private ShareAdapter shareAdapter;

    private CantTouchThisFrameLayout touchLockingLayout;

    /**
     * Half the screen height in pixels, from integer division (1920 / 2 = 960). It serves both as
     * the panel's height and as the Y offset of the closed panel, so a closed panel sits exactly
     * its own height below its open spot.
     */
    private float translationYQty;

    private SharePanel sharePanel;

    /**
     * Shared by all instances and rewritten from the current orientation each time pages are
     * built.
     */
    private static int COLUMNS_PER_PAGE = 0;
    private static int ROWS_PER_PAGE = 0;

    private ArrayList<SharePageComponent> data;
    /**
     * Pages built versus pages that have reported a view; isReady compares the two.
     */
    private int fragmentsCreatedCount;
    private int fragmentsLoadedCount;

    private ObjectAnimator animatorIn;
    private ObjectAnimator animatorOut;
    private ObjectAnimator colorIn;
    private ObjectAnimator colorOut;

    public static ShareFragment newInstance() {
        Bundle args = new Bundle();
        ShareFragment fragment = new ShareFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView (LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
        View v = inflater.inflate(R.layout.share_fragment, null);

        translationYQty = getResources().getDisplayMetrics().heightPixels / 2;

        touchLockingLayout = (CantTouchThisFrameLayout) v.findViewById(R.id.touch_locking_layout);
        clickableLayout = (LinearLayout) v.findViewById(R.id.clickable_layout);
        parentLayout = (LinearLayout) v.findViewById(R.id.parent_layout);
        panelLayout = (LinearLayout) v.findViewById(R.id.panel_layout);

        shareViewPager = (ShareViewPager) v.findViewById(R.id.share_view_pager);
        shareViewPagerIndicator = (ShareViewPagerIndicator) v.findViewById(R.id.share_view_pager_indicator);

        // The panel's height equals the slide distance of the animators.
        panelLayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) translationYQty));


        // A tap outside the panel closes it only when it is fully open and idle, so taps during an
        // animation do nothing.
        clickableLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isOpened()) close();
            }
        });

        // swallows clicks so they don't reach the clickable background
        parentLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        // The work step fills data and the post step reads it, so the post step relies on running
        // after the work step.
        new TaskBuilder().addPreOperation(new TaskBuilder.PreOperation() {
            @Override
            public void doWork() {
                Debug.log("# PreOperation.doWork()");
            }
        }).addWorkOperation(new TaskBuilder.WorkOperation() {
            @Override
            public void doWork() {
                Debug.log("# WorkOperation.doWork()");
                data = new ArrayList<>();
                ArrayList<ResolveInfo> resolveInfos = PackageRetriever.getShareablePackages(getActivity(), sharePanel);
                ArrayList<ResolveInfo> singlePageInfos = new ArrayList<>();

                int indexForPage = 0;

                // Portrait gives 2 rows × 4 columns, or 8 apps a page; any other orientation gives
                // 1 × 6.
                ROWS_PER_PAGE =  getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT ? 2 : 1;
                COLUMNS_PER_PAGE = getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT ? 4 : 6;

                // Chunks the app list into pages, and a page is flushed when it is full or at the
                // last app. With 10 apps in portrait, apps 0–7 form page 0 and apps 8–9 form page
                // 1, which the i == size - 1 test flushes. With no apps, no page is made.
                for (int i = 0; i < resolveInfos.size(); i++) {
                    // A fresh list is started for each page because the flushed list now belongs
                    // to its page fragment.
                    if (indexForPage == 0) singlePageInfos = new ArrayList<ResolveInfo>();
                    singlePageInfos.add(resolveInfos.get(i));
                    indexForPage++;
                    if (indexForPage == (ROWS_PER_PAGE * COLUMNS_PER_PAGE) || i == resolveInfos.size()-1) {
                        SharePageFragment sharePageFragment = SharePageFragment.newInstance();
                        sharePageFragment.setRows(ROWS_PER_PAGE);
                        sharePageFragment.setColumns(COLUMNS_PER_PAGE);
                        sharePageFragment.setPageIndex(data.size());
                        sharePageFragment.setResolveInfos(singlePageInfos);
                        // data.size() is read before add, so the page index and the component
                        // position both equal the page's position, with 0 for the first page.
                        data.add(new SharePageComponent(sharePageFragment, data.size()));
                        indexForPage = 0;
                    }
                }
            }
        }).addPostOperation(new TaskBuilder.PostOperation() {
            @Override
            public void doWork() {
                Debug.log("# PostOperation.doWork()");
                // Resets the load count, so isReady turns true only after every new page reports
                // onFragmentLoaded.
                fragmentsCreatedCount = data.size();
                fragmentsLoadedCount = 0;
                for (int i = 0; i < data.size(); i++) {
                    ((SharePageFragment) data.get(i).getFragment()).setSharePageFragmentInterface(ShareFragment.this);
                }
                shareAdapter = new ShareAdapter(getChildFragmentManager(), data);
                shareViewPager.setScrollingEnabled(true);
                // An offscreen limit equal to the page count keeps every page alive, so each page
                // builds its view and reports loaded. With fewer pages kept, the pages never
                // created would not report, and isReady would stay false.
                shareViewPager.setOffscreenPageLimit(data.size());
                shareViewPager.setPageMargin(getResources().getDimensionPixelSize(R.dimen.default_margin));
                shareViewPager.setAdapter(shareAdapter);
                shareViewPager.addOnPageChangeListener(shareViewPagerIndicator);
                shareViewPagerIndicator.setAdapter(shareAdapter);
                shareAdapter.notifyDataSetChanged();
            }
        }).build().run();

        // Parks the panel closed: shifted down by translationYQty, with a transparent backdrop.
        // The animators don't exist yet at this point, which the null checks in the stop helpers
        // allow.
        onClosed();

        return v;
    }

    @Override
    public void onViewCreated(View v, Bundle savedInstanceState) {
        super.onViewCreated(v, savedInstanceState);

        // The slide-in moves the panel from translationYQty to its resting spot at 0, and the
        // slide-out is the reverse. All four animators share a 400 ms length and a 100 ms delay,
        // so the slide and the fade run together.
        animatorIn = ObjectAnimator.ofFloat(parentLayout, "translationY", translationYQty, 0);
        animatorIn.setInterpolator(new FastOutSlowInInterpolator());
        animatorIn.setDuration(400);
        animatorIn.setStartDelay(100);
        animatorIn.addListener(listenerIn);

        animatorOut = ObjectAnimator.ofFloat(parentLayout, "translationY", 0, translationYQty);
        animatorOut.setInterpolator(new FastOutSlowInInterpolator());
        animatorOut.setDuration(400);
        animatorOut.setStartDelay(100);
        animatorOut.addListener(listenerOut);

        colorIn = ObjectAnimator.ofFloat(touchLockingLayout, "alpha", 0, 1);
        colorIn.setInterpolator(new FastOutSlowInInterpolator());
        colorIn.setDuration(400);
        colorIn.setStartDelay(100);

        colorOut = ObjectAnimator.ofFloat(touchLockingLayout, "alpha", 1, 0);
        colorOut.setInterpolator(new FastOutSlowInInterpolator());
        colorOut.setDuration(400);
        colorOut.setStartDelay(100);
    }

    /**
     * Makes the views visible again, because listenerOut hides them with GONE, then snaps to the
     * final open state when the slide ends.
     */
    private Animator.AnimatorListener listenerIn = new Animator.AnimatorListener() {
        @Override
        public void onAnimationStart(Animator animation) {
            clickableLayout.setVisibility(View.VISIBLE);
            touchLockingLayout.setVisibility(View.VISIBLE);
            parentLayout.setVisibility(View.VISIBLE);
        }

        @Override
        public void onAnimationEnd(Animator animation) {
            onOpened();
        }

        @Override
        public void onAnimationCancel(Animator animation) { }

        @Override
        public void onAnimationRepeat(Animator animation) { }
    };

    private Animator.AnimatorListener listenerOut = new Animator.AnimatorListener() {
        @Override
        public void onAnimationStart(Animator animation) { }

        // After the slide-out, hides the backdrop and the panel so the tap-to-close layer no
        // longer takes touches, then snaps to the closed values.
        @Override
        public void onAnimationEnd(Animator animation) {
            clickableLayout.setVisibility(View.GONE);
            touchLockingLayout.setVisibility(View.GONE);
            parentLayout.setVisibility(View.GONE);
            onClosed();
        }

        @Override
        public void onAnimationCancel(Animator animation) { }

        @Override
        public void onAnimationRepeat(Animator animation) { }
    };

    /**
     * Each page calls this once its view exists. The count is capped at the page count, so extra
     * calls can't push it past and break the equality in isReady. The last page to report opens
     * the panel.
     */
    @Override
    public void onFragmentLoaded() {
        fragmentsLoadedCount++;
        if (fragmentsLoadedCount > fragmentsCreatedCount) fragmentsLoadedCount = fragmentsCreatedCount;
        if (isReady()) open();
    }

    @Override
    public void onIntentClicked(ResolveInfo resolveInfo) {
        this.sharePanel.dispatch(resolveInfo);
    }

    /**
     * Does nothing until every page has loaded; after that, it cancels any slide-out and starts
     * the slide-in.
     */
    public void open() {
        Debug.log("# open");
        if (isReady()) {
            stopOutAnimations();
            startInAnimations();
        }
    }

    public void close() {
        if (isReady()) {
            Debug.log("# close");
            stopInAnimations();
            startOutAnimations();
        }
    }

    /**
     * Cancels all four animators and forces the end values of an open panel; onClosed does the
     * same for a closed panel.
     */
    public void onOpened() {
        Debug.log("# onOpened");
        stopInAnimations();
        stopOutAnimations();
        parentLayout.setTranslationY(0);
        touchLockingLayout.setAlpha(1);
    }

    public void onClosed() {
        Debug.log("# onClosed");
        stopInAnimations();
        stopOutAnimations();
        parentLayout.setTranslationY(translationYQty);
        touchLockingLayout.setAlpha(0);
    }

    /**
     * Animator.cancel also calls the listener's onAnimationEnd. Cancelling a running slide-in
     * therefore ends in onOpened, and cancelling a running slide-out ends in listenerOut's hiding
     * and onClosed.
     */
    private void stopInAnimations() {
        if (animatorIn != null && animatorIn.isRunning()) animatorIn.cancel();
        if (colorIn != null && colorIn.isRunning()) colorIn.cancel();
    }

    private void stopOutAnimations() {
        if (animatorOut != null && animatorOut.isRunning()) animatorOut.cancel();
        if (colorOut != null && colorOut.isRunning()) colorOut.cancel();
    }

    /**
     * The isRunning checks stop a repeated open or close from restarting a slide that is already
     * under way.
     */
    private void startInAnimations() {
        if (animatorIn != null && !animatorIn.isRunning()) animatorIn.start();
        if (colorIn != null && !colorIn.isRunning()) colorIn.start();
    }

    private void startOutAnimations() {
        if (animatorOut != null && !animatorOut.isRunning()) animatorOut.start();
        if (colorOut != null && !colorOut.isRunning()) colorOut.start();
    }

    public boolean isAnimating() {
        return  (animatorIn != null && animatorIn.isRunning())
                ||  (animatorOut != null && animatorOut.isRunning())
                ||  (colorIn != null&& colorIn.isRunning())
                ||  (colorOut != null && colorOut.isRunning());
    }

    /**
     * Opened means idle at Y 0, and closed means idle with a positive offset; during an animation
     * both are false.
     */
    public boolean isOpened() {
        return !isAnimating() && parentLayout.getTranslationY() == 0;
    }

    public boolean isClosed() {
        return !isAnimating() && parentLayout.getTranslationY() > 0;
    }

    /**
     * With no pages both counts are 0, so this is true from the start, but no page will call
     * onFragmentLoaded to open the panel.
     */
    public boolean isReady() {
        return fragmentsLoadedCount == fragmentsCreatedCount;
    }

    public void setSharePanel(SharePanel sharePanel) {
        this.sharePanel = sharePanel;
    }
}

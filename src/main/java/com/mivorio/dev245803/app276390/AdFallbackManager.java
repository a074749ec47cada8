/*
 * Keeps static references to eight fallback ad adapters, one of them the LeadBolt adapter, and
 * passes the activity's start, resume and pause events to each one that has been created. All of
 * this state is static, so every instance shares the panels and the fallback position. When a
 * panel fails it calls loadNextFallback, which moves the shared index forward and may create, show
 * and bind the next panel into the given view. A call to resetFallback sends the search back to
 * the start.
 */
package com.mivorio.dev245803.app276390;

import android.app.Activity;
import android.view.View;

public final class AdFallbackManager implements FallbackListener {
    private static final boolean leadBoltEnabled = false;
    private static int currentFallbackIndex = 0;
    private static final boolean fallbackEnabled = false;
    private static int index1 = -1, index2 = -1, index3 = -1, index4 = -1, index5 = 0;
    private static int index6 = -1, index7 = -1, index8 = -1, index9 = -1, index10 = -1;
    private static int index11 = -1, index12 = -1, index13 = -1, index14 = -1, index15 = -1, index16 = -1;
    private static boolean fallbackReady = false;
    private static SeventhFallbackAdapter seventhPanel = null;
    private static FirstFallbackAdapter firstPanel = null;
    private static ThirdFallbackAdapter thirdPanel = null;
    private static FourthFallbackAdapter fourthPanel = null;
    private static SixthFallbackAdapter sixthPanel = null;
    private static SecondFallbackAdapter secondPanel = null;
    private static LeadBoltAdapter leadBoltPanel = null;
    private static EighthFallbackAdapter eighthPanel = null;
    /**
     * With leadBoltEnabled false this is max(0, 7) = 7, so the fallback search covers indices 1
     * through 7.
     */
    private static final int maxFallbackIndex = Math.max(leadBoltEnabled ? 1 : 0, 7);

    static void checkPanels() {
        if (firstPanel != null) {
            FirstFallbackAdapter panel = firstPanel;
        }
        if (secondPanel != null) {
            SecondFallbackAdapter panel = secondPanel;
        }
        if (thirdPanel != null) {
            ThirdFallbackAdapter panel = thirdPanel;
        }
        if (fourthPanel != null) {
            FourthFallbackAdapter panel = fourthPanel;
        }
        if (leadBoltPanel != null) {
            LeadBoltAdapter panel = leadBoltPanel;
        }
        if (sixthPanel != null) {
            SixthFallbackAdapter panel = sixthPanel;
        }
        if (seventhPanel != null) {
            SeventhFallbackAdapter panel = seventhPanel;
        }
        if (eighthPanel != null) {
            EighthFallbackAdapter panel = eighthPanel;
        }
    }

    /**
     * Panels are visited in a fixed order: first, second, third, fourth, LeadBolt, sixth, seventh,
     * eighth. Panels that are still null are skipped, so this is safe to call before any fallback
     * has loaded.
     */
    static void dispatchResume(Activity activity) {
        if (firstPanel != null) {
            firstPanel.onResume(activity);
        }
        if (secondPanel != null) {
            secondPanel.onResume(activity);
        }
        if (thirdPanel != null) {
            thirdPanel.onResume(activity);
        }
        if (fourthPanel != null) {
            fourthPanel.onResume(activity);
        }
        if (leadBoltPanel != null) {
            leadBoltPanel.onResume(activity);
        }
        if (sixthPanel != null) {
            sixthPanel.onResume(activity);
        }
        if (seventhPanel != null) {
            seventhPanel.onResume(activity);
        }
        if (eighthPanel != null) {
            eighthPanel.onResume(activity);
        }
    }

    static void dispatchPause(Activity activity) {
        if (firstPanel != null) {
            firstPanel.onPause(activity);
        }
        if (secondPanel != null) {
            secondPanel.onPause(activity);
        }
        if (thirdPanel != null) {
            thirdPanel.onPause(activity);
        }
        if (fourthPanel != null) {
            fourthPanel.onPause(activity);
        }
        if (leadBoltPanel != null) {
            leadBoltPanel.onPause(activity);
        }
        if (sixthPanel != null) {
            sixthPanel.onPause(activity);
        }
        if (seventhPanel != null) {
            seventhPanel.onPause(activity);
        }
        if (eighthPanel != null) {
            eighthPanel.onPause(activity);
        }
    }

    static void dispatchStart(Activity activity) {
        if (firstPanel != null) {
            firstPanel.onStart(activity);
        }
        if (secondPanel != null) {
            secondPanel.onStart(activity);
        }
        if (thirdPanel != null) {
            thirdPanel.onStart(activity);
        }
        if (fourthPanel != null) {
            fourthPanel.onStart(activity);
        }
        if (leadBoltPanel != null) {
            leadBoltPanel.onStart(activity);
        }
        if (sixthPanel != null) {
            sixthPanel.onStart(activity);
        }
        if (seventhPanel != null) {
            seventhPanel.onStart(activity);
        }
        if (eighthPanel != null) {
            eighthPanel.onStart(activity);
        }
    }

    @Override
    public final void loadNextFallback(View view) {
        if (view != null) {
            AbstractPanel panel = null;
            // The shared index moves forward before the search and stays there even if no panel is
            // found. Repeated failures therefore keep moving forward until resetFallback sets the
            // index back to 0.
            int i = currentFallbackIndex + 1;
            currentFallbackIndex = i;
            for (; i <= maxFallbackIndex; i++) {
                if (leadBoltEnabled && i == -1) {
                    // An existing LeadBolt adapter is reused, so its state survives repeated
                    // fallbacks; it is created only on first use.
                    panel = leadBoltPanel = leadBoltPanel != null ? leadBoltPanel : new LeadBoltAdapter();
                    break;
                }
            }
            if (panel != null) {
                // The panel gets this manager as its listener so that its own failure leads back
                // into loadNextFallback.
                panel.fallbackListener = this;
                panel.visible = true;
            }
            if (panel != null) {
                // The panel's layout is inflated into the host view by its own layout id. The
                // panel is bound only if inflation returns a view; otherwise it stays marked
                // visible but unbound.
                View panelView = AdViewUtils.inflateLayout(view, panel.getLayoutId());
                if (panelView != null) {
                    panel.bindView(panelView);
                }
            }
            return;
        }
    }

    @Override
    public final void resetFallback() {
        // Setting the index to 0 means the next loadNextFallback starts its search at index 1.
        currentFallbackIndex = 0;
    }
}

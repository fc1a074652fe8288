/*
 * Keeps fifteen ad network instances in static fields, forwards activity lifecycle events to those
 * that exist, and picks the next network to try when an ad view needs a replacement.
 * getNextFallbackNetwork moves a shared static index forward through a numbered order bounded by
 * maxFallbackIndex. If it finds a network, it gives the network this handler, sets fallback mode,
 * and asks it to hide the banner found under the given view. resetFallbackIndex sets the index
 * back to zero, so the next search starts again at one. All state is static, so every instance
 * shares one index.
 */
package com.BelvaRix.AghaniMisrya2017;

import android.app.Activity;
import android.view.View;

public final class FallbackAdManager implements AdFallbackHandler {
    /**
     * Each network field stays null until something creates it, so every method here checks for
     * null before using one.
     */
    private static FallbackNetworkOne fallbackNetworkOne;
    /**
     * Created lazily by getNextFallbackNetwork the first time LeadBolt is chosen, then reused on
     * later choices.
     */
    private static LeadBoltNetwork leadBoltNetwork;
    private static FallbackNetworkFour fallbackNetworkFour;
    private static NullAdNetwork nullAdNetwork;
    private static NoOpNetworkOne noOpNetworkOne;
    private static NoOpNetworkTwo noOpNetworkTwo;
    private static NoOpNetworkThree noOpNetworkThree;
    private static NoOpNetworkFour noOpNetworkFour;
    private static FallbackNetworkSix fallbackNetworkSix;
    private static FallbackNetworkSeven fallbackNetworkSeven;
    private static FallbackNetworkEight fallbackNetworkEight;
    private static FallbackNetworkTwo fallbackNetworkTwo;
    private static FallbackNetworkThree fallbackNetworkThree;
    private static FallbackNetworkFive fallbackNetworkFive;
    private static NoOpNetworkFive noOpNetworkFive;
    /**
     * Position in the fallback order reached so far. It is reset to 0 by resetFallbackIndex and
     * advanced by getNextFallbackNetwork.
     */
    private static int currentFallbackIndex;
    /**
     * Both flags are final and set to false in the static block. While leadBoltEnabled is false,
     * the fallback search cannot select LeadBolt.
     */
    private static final boolean leadBoltEnabled;
    private static final boolean altNetworksEnabled;
    private static int networkSlotOne;
    private static int networkSlotTwo;
    private static int networkSlotThree;
    private static int networkSlotFour;
    private static int networkSlotFive;
    private static int networkSlotSix;
    private static int networkSlotSeven;
    private static int networkSlotEight;
    private static int networkSlotNine;
    private static int networkSlotTen;
    private static int networkSlotEleven;
    private static int networkSlotTwelve;
    private static int networkSlotThirteen;
    private static int networkSlotFourteen;
    private static int networkSlotFifteen;
    private static int networkSlotSixteen;
    private static int networkSlotSeventeen;
    private static int networkSlotEighteen;
    private static int networkSlotNineteen;
    private static int networkSlotTwenty;
    private static int networkSlotTwentyOne;
    private static int networkSlotTwentyTwo;
    private static int networkSlotTwentyThree;
    private static int networkSlotTwentyFour;
    private static int networkSlotTwentyFive;
    private static int networkSlotTwentySix;
    private static int networkSlotTwentySeven;
    private static int networkSlotTwentyEight;
    private static int networkSlotTwentyNine;
    private static int networkSlotThirty;
    private static boolean fallbackInProgress;
    /**
     * Highest index the fallback search may visit; it is computed once in the static block.
     */
    private static final int maxFallbackIndex;

    static {
        // Used only as the value chosen when LeadBolt is disabled in the maxFallbackIndex
        // calculation.
        int defaultIndex = 0;
        leadBoltEnabled = false;
        altNetworksEnabled = false;
        // Every slot starts at -1 except networkSlotSeven, which starts at 0.
        networkSlotOne = -1;
        networkSlotTwo = -1;
        networkSlotThree = -1;
        networkSlotFour = -1;
        networkSlotFive = -1;
        networkSlotSix = -1;
        networkSlotSeven = 0;
        networkSlotEight = -1;
        networkSlotNine = -1;
        networkSlotTen = -1;
        networkSlotEleven = -1;
        networkSlotTwelve = -1;
        networkSlotThirteen = -1;
        networkSlotFourteen = -1;
        networkSlotFifteen = -1;
        networkSlotSixteen = -1;
        networkSlotSeventeen = -1;
        networkSlotEighteen = -1;
        networkSlotNineteen = -1;
        networkSlotTwenty = -1;
        networkSlotTwentyOne = -1;
        networkSlotTwentyTwo = -1;
        networkSlotTwentyThree = -1;
        networkSlotTwentyFour = -1;
        networkSlotTwentyFive = -1;
        networkSlotTwentySix = -1;
        networkSlotTwentySeven = -1;
        networkSlotTwentyEight = -1;
        networkSlotTwentyNine = -1;
        networkSlotThirty = -1;
        fallbackInProgress = false;
        // With leadBoltEnabled false this is Math.max(0, 9), so the bound is 9; with it true,
        // Math.max(1, 9) still gives 9.
        maxFallbackIndex = Math.max(leadBoltEnabled ? 1 : defaultIndex, 9);
    }

    static void clearNetworks() {
    }

    /**
     * Null checks skip networks never created. The order here is fixed and is repeated in
     * notifyActivityStarted and notifyActivityStopped.
     */
    static void notifyActivityCreated(Activity activity) {
        if (fallbackNetworkOne != null) {
            fallbackNetworkOne.onActivityCreated(activity);
        }
        if (fallbackNetworkTwo != null) {
            fallbackNetworkTwo.onActivityCreated(activity);
        }
        if (fallbackNetworkThree != null) {
            fallbackNetworkThree.onActivityCreated(activity);
        }
        if (fallbackNetworkFour != null) {
            fallbackNetworkFour.onActivityCreated(activity);
        }
        if (noOpNetworkOne != null) {
            noOpNetworkOne.onActivityCreated(activity);
        }
        if (fallbackNetworkFive != null) {
            fallbackNetworkFive.onActivityCreated(activity);
        }
        if (leadBoltNetwork != null) {
            leadBoltNetwork.onActivityCreated(activity);
        }
        if (nullAdNetwork != null) {
            nullAdNetwork.onActivityCreated(activity);
        }
        if (noOpNetworkFour != null) {
            noOpNetworkFour.onActivityCreated(activity);
        }
        if (fallbackNetworkSix != null) {
            fallbackNetworkSix.onActivityCreated(activity);
        }
        if (noOpNetworkFive != null) {
            noOpNetworkFive.onActivityCreated(activity);
        }
        if (fallbackNetworkSeven != null) {
            fallbackNetworkSeven.onActivityCreated(activity);
        }
        if (noOpNetworkThree != null) {
            noOpNetworkThree.onActivityCreated(activity);
        }
        if (noOpNetworkTwo != null) {
            noOpNetworkTwo.onActivityCreated(activity);
        }
        if (fallbackNetworkEight != null) {
            fallbackNetworkEight.onActivityCreated(activity);
        }
    }

    /**
     * Forwards the start event to each existing network, in the same order used for the create
     * event.
     */
    static void notifyActivityStarted(Activity activity) {
        if (fallbackNetworkOne != null) {
            fallbackNetworkOne.onActivityStarted(activity);
        }
        if (fallbackNetworkTwo != null) {
            fallbackNetworkTwo.onActivityStarted(activity);
        }
        if (fallbackNetworkThree != null) {
            fallbackNetworkThree.onActivityStarted(activity);
        }
        if (fallbackNetworkFour != null) {
            fallbackNetworkFour.onActivityStarted(activity);
        }
        if (noOpNetworkOne != null) {
            noOpNetworkOne.onActivityStarted(activity);
        }
        if (fallbackNetworkFive != null) {
            fallbackNetworkFive.onActivityStarted(activity);
        }
        if (leadBoltNetwork != null) {
            leadBoltNetwork.onActivityStarted(activity);
        }
        if (nullAdNetwork != null) {
            nullAdNetwork.onActivityStarted(activity);
        }
        if (noOpNetworkFour != null) {
            noOpNetworkFour.onActivityStarted(activity);
        }
        if (fallbackNetworkSix != null) {
            fallbackNetworkSix.onActivityStarted(activity);
        }
        if (noOpNetworkFive != null) {
            noOpNetworkFive.onActivityStarted(activity);
        }
        if (fallbackNetworkSeven != null) {
            fallbackNetworkSeven.onActivityStarted(activity);
        }
        if (noOpNetworkThree != null) {
            noOpNetworkThree.onActivityStarted(activity);
        }
        if (noOpNetworkTwo != null) {
            noOpNetworkTwo.onActivityStarted(activity);
        }
        if (fallbackNetworkEight != null) {
            fallbackNetworkEight.onActivityStarted(activity);
        }
    }

    /**
     * Forwards the stop event to each existing network, again in the same fixed order.
     */
    static void notifyActivityStopped(Activity activity) {
        if (fallbackNetworkOne != null) {
            fallbackNetworkOne.onActivityStopped(activity);
        }
        if (fallbackNetworkTwo != null) {
            fallbackNetworkTwo.onActivityStopped(activity);
        }
        if (fallbackNetworkThree != null) {
            fallbackNetworkThree.onActivityStopped(activity);
        }
        if (fallbackNetworkFour != null) {
            fallbackNetworkFour.onActivityStopped(activity);
        }
        if (noOpNetworkOne != null) {
            noOpNetworkOne.onActivityStopped(activity);
        }
        if (fallbackNetworkFive != null) {
            fallbackNetworkFive.onActivityStopped(activity);
        }
        if (leadBoltNetwork != null) {
            leadBoltNetwork.onActivityStopped(activity);
        }
        if (nullAdNetwork != null) {
            nullAdNetwork.onActivityStopped(activity);
        }
        if (noOpNetworkFour != null) {
            noOpNetworkFour.onActivityStopped(activity);
        }
        if (fallbackNetworkSix != null) {
            fallbackNetworkSix.onActivityStopped(activity);
        }
        if (noOpNetworkFive != null) {
            noOpNetworkFive.onActivityStopped(activity);
        }
        if (fallbackNetworkSeven != null) {
            fallbackNetworkSeven.onActivityStopped(activity);
        }
        if (noOpNetworkThree != null) {
            noOpNetworkThree.onActivityStopped(activity);
        }
        if (noOpNetworkTwo != null) {
            noOpNetworkTwo.onActivityStopped(activity);
        }
        if (fallbackNetworkEight != null) {
            fallbackNetworkEight.onActivityStopped(activity);
        }
    }

    static void checkNetworks() {
        if (fallbackNetworkOne != null) {
            FallbackNetworkOne network = fallbackNetworkOne;
        }
        if (fallbackNetworkTwo != null) {
            FallbackNetworkTwo network = fallbackNetworkTwo;
        }
        if (fallbackNetworkThree != null) {
            FallbackNetworkThree network = fallbackNetworkThree;
        }
        if (fallbackNetworkFour != null) {
            FallbackNetworkFour network = fallbackNetworkFour;
        }
        if (noOpNetworkOne != null) {
            NoOpNetworkOne network = noOpNetworkOne;
        }
        if (fallbackNetworkFive != null) {
            FallbackNetworkFive network = fallbackNetworkFive;
        }
        if (leadBoltNetwork != null) {
            LeadBoltNetwork network = leadBoltNetwork;
        }
        if (nullAdNetwork != null) {
            NullAdNetwork network = nullAdNetwork;
        }
        if (noOpNetworkFour != null) {
            NoOpNetworkFour network = noOpNetworkFour;
        }
        if (fallbackNetworkSix != null) {
            FallbackNetworkSix network = fallbackNetworkSix;
        }
        if (noOpNetworkFive != null) {
            NoOpNetworkFive network = noOpNetworkFive;
        }
        if (fallbackNetworkSeven != null) {
            FallbackNetworkSeven network = fallbackNetworkSeven;
        }
        if (noOpNetworkThree != null) {
            NoOpNetworkThree network = noOpNetworkThree;
        }
        if (noOpNetworkTwo != null) {
            NoOpNetworkTwo network = noOpNetworkTwo;
        }
        if (fallbackNetworkEight != null) {
            FallbackNetworkEight network = fallbackNetworkEight;
        }
    }

    static void checkNetworksAgain() {
        if (fallbackNetworkOne != null) {
            FallbackNetworkOne network = fallbackNetworkOne;
        }
        if (fallbackNetworkTwo != null) {
            FallbackNetworkTwo network = fallbackNetworkTwo;
        }
        if (fallbackNetworkThree != null) {
            FallbackNetworkThree network = fallbackNetworkThree;
        }
        if (fallbackNetworkFour != null) {
            FallbackNetworkFour network = fallbackNetworkFour;
        }
        if (noOpNetworkOne != null) {
            NoOpNetworkOne network = noOpNetworkOne;
        }
        if (fallbackNetworkFive != null) {
            FallbackNetworkFive network = fallbackNetworkFive;
        }
        if (leadBoltNetwork != null) {
            LeadBoltNetwork network = leadBoltNetwork;
        }
        if (nullAdNetwork != null) {
            NullAdNetwork network = nullAdNetwork;
        }
        if (noOpNetworkFour != null) {
            NoOpNetworkFour network = noOpNetworkFour;
        }
        if (fallbackNetworkSix != null) {
            FallbackNetworkSix network = fallbackNetworkSix;
        }
        if (noOpNetworkFive != null) {
            NoOpNetworkFive network = noOpNetworkFive;
        }
        if (fallbackNetworkSeven != null) {
            FallbackNetworkSeven network = fallbackNetworkSeven;
        }
        if (noOpNetworkThree != null) {
            NoOpNetworkThree network = noOpNetworkThree;
        }
        if (noOpNetworkTwo != null) {
            NoOpNetworkTwo network = noOpNetworkTwo;
        }
        if (fallbackNetworkEight != null) {
            FallbackNetworkEight network = fallbackNetworkEight;
        }
    }

    @Override // com.BelvaRix.AghaniMisrya2017.AdFallbackHandler
    public final void resetFallbackIndex() {
        String message = "resetting mCurrentFallbackIndex from " + currentFallbackIndex + " to 0";
        currentFallbackIndex = 0;
    }

    @Override // com.BelvaRix.AghaniMisrya2017.AdFallbackHandler
    public final void getNextFallbackNetwork(Activity activity, View view) {
        // A null view ends the call at once and leaves currentFallbackIndex unchanged.
        if (view != null) {
            String indexMessage = "getNextFallbackNetwork - mCurrentFallbackIndex is: " + currentFallbackIndex;
            String startMessage = "getNextFallbackNetwork starting from: " + (currentFallbackIndex + 1);
            // The index is stored before the search, so a call that finds nothing still uses up
            // one position: starting from 0, the field becomes 1 and the next call starts at 2.
            int index = currentFallbackIndex + 1;
            currentFallbackIndex = index;
            AdNetworkBase network;
            // Walks the fallback order from the next index; only LeadBolt can be chosen here.
            while (true) {
                // Once past the bound the search ends with no network. Starting at 1 with a bound
                // of 9, that happens when the local index reaches 10.
                if (index > maxFallbackIndex) {
                    network = null;
                    break;
                }
                // While leadBoltEnabled is false this test is always true, so each pass only moves
                // to the next index until the bound is passed.
                if (!leadBoltEnabled || index != -1) {
                    index++;
                    continue;
                }
                // Records the chosen position so that the next call continues after it.
                currentFallbackIndex = index;
                if (leadBoltNetwork == null) {
                    leadBoltNetwork = new LeadBoltNetwork();
                }
                network = leadBoltNetwork;
                String chosenMessage = "chose LeadBolt, index: " + index;
                break;
            }
            if (network != null) {
                // Gives the chosen network the handler to call back and marks that it is running
                // as a fallback.
                network.fallbackHandler = this;
                network.fallbackMode = true;
            }
            if (network != null) {
                // The banner is hidden only when a view of this network's ad type is found under
                // the given view; otherwise the call ends with no further effect.
                View adView = AdViewFinder.findAdView(view, network.getAdType());
                if (adView != null) {
                    network.hideBanner(activity, adView);
                    return;
                }
            }
            return;
        }
    }
}

/*
 * Picks ad network panels and swaps them in, and passes Activity lifecycle calls on to the network
 * instances held in static fields. loadNextNetwork advances the shared fallbackPosition and
 * searches indexes from there up to maxNetworkIndex for a network. It marks the network it finds
 * as hosted by this manager, inflates that network's layout against the given control panel and
 * lets it set up the resulting view. resetPosition sends the search back to its start.
 * onActivityCreate, onActivityStart and onActivityStop each visit every non-null network field in
 * the same fixed order.
 */
package com.mivorio.dev86290.app241495;

import android.app.Activity;
import android.view.View;

public final class AdManager implements AdNetworkListener
	{
	/**
	 * Puts the search back at 0, so the next loadNextNetwork begins testing at index 1.
	 */
	@Override
	public final void resetPosition ()
		{
		fallbackPosition = 0;
		}

	@Override
	public final void loadNextNetwork ( View controlPanel )
		{
		if ( controlPanel != null )
			{
			// The position advances even when no network is found, so repeated calls walk forward:
			// after resetPosition the first call tests from 1 and the next from 2. A null
			// controlPanel leaves the position unchanged.
			int testPosition = fallbackPosition + 1;
			fallbackPosition = testPosition;
			SlideInPanel nextNetwork = null;
			for ( int index = testPosition ; index <= maxNetworkIndex ; ++index )
				{
				// fallbackEnabled is DEBUG && false, which is always false, so the loop exits on
				// its first pass and nextNetwork stays null.
				if ( !fallbackEnabled )
					{
					// ignore fallback networks if fallback isn't allowed
					break;
					}
				switch ( index )
					{
					default:
						break;
					case -1:
						if ( leadBoltNetwork == null )
							{
							leadBoltNetwork = new LeadBoltAdNetwork();
							}
						nextNetwork = leadBoltNetwork;
						break;
					}
				// stop searching if we got something
				if ( nextNetwork != null )
					{
					break;
					}
				}
			if ( nextNetwork != null )
				{
				// host and attached are set before any view is inflated, so the network is already
				// linked to this manager when setupView runs.
				nextNetwork.host = this;
				nextNetwork.attached = true;
				}
			// swap in an instance of the next network
			if ( nextNetwork != null )
				{
				// If inflateInPlace returns null, setupView is not called and the network stays
				// marked attached without a view.
				final View nextNetworkView = LayoutSwapper.inflateInPlace( controlPanel, nextNetwork.getLayoutRes() );
				if ( nextNetworkView != null )
					{
					nextNetwork.setupView( nextNetworkView );
					}
				}
			}
		}
	
	// ===========================================================
	// Methods
	// ===========================================================

	static void onActivityCreate ( Activity activity )
		{
		// Networks are visited in field order, with leadBoltNetwork between the fourth and fifth;
		// onActivityStart and onActivityStop use the same order. Networks not yet created are
		// skipped.
		if ( firstNetwork != null )
			{
			firstNetwork.onPrepare( activity );
			}
		if ( secondNetwork != null )
			{
			secondNetwork.onPrepare( activity );
			}
		if ( thirdNetwork != null )
			{
			thirdNetwork.onPrepare( activity );
			}
		if ( fourthNetwork != null )
			{
			fourthNetwork.onPrepare( activity );
			}
		if ( leadBoltNetwork != null )
			{
			leadBoltNetwork.onPrepare( activity );
			}
		if ( fifthNetwork != null )
			{
			fifthNetwork.onPrepare( activity );
			}
		if ( sixthNetwork != null )
			{
			sixthNetwork.onPrepare( activity );
			}
		if ( seventhNetwork != null )
			{
			seventhNetwork.onPrepare( activity );
			}
		}

	// Reads each configured network; has no further effect
	static void visitNetworks ()
		{
		if ( firstNetwork != null )
			{
			NetworkAlpha network = firstNetwork;
			}
		if ( secondNetwork != null )
			{
			NetworkBeta network = secondNetwork;
			}
		if ( thirdNetwork != null )
			{
			NetworkGamma network = thirdNetwork;
			}
		if ( fourthNetwork != null )
			{
			NetworkDelta network = fourthNetwork;
			}
		if ( leadBoltNetwork != null )
			{
			LeadBoltAdNetwork network = leadBoltNetwork;
			}
		if ( fifthNetwork != null )
			{
			NullPanel network = fifthNetwork;
			}
		if ( sixthNetwork != null )
			{
			EmptyAdNetwork network = sixthNetwork;
			}
		if ( seventhNetwork != null )
			{
			NetworkZeta network = seventhNetwork;
			}
		}

	/**
	 * Passes the start on to each existing network as onResume, in the order used by
	 * onActivityCreate.
	 */
	static void onActivityStart ( Activity activity )
		{
		if ( firstNetwork != null )
			{
			firstNetwork.onResume( activity );
			}
		if ( secondNetwork != null )
			{
			secondNetwork.onResume( activity );
			}
		if ( thirdNetwork != null )
			{
			thirdNetwork.onResume( activity );
			}
		if ( fourthNetwork != null )
			{
			fourthNetwork.onResume( activity );
			}
		if ( leadBoltNetwork != null )
			{
			leadBoltNetwork.onResume( activity );
			}
		if ( fifthNetwork != null )
			{
			fifthNetwork.onResume( activity );
			}
		if ( sixthNetwork != null )
			{
			sixthNetwork.onResume( activity );
			}
		if ( seventhNetwork != null )
			{
			seventhNetwork.onResume( activity );
			}
		}

	/**
	 * Passes the stop on to each existing network as onPause, in the same order.
	 */
	static void onActivityStop ( Activity activity )
		{
		if ( firstNetwork != null )
			{
			firstNetwork.onPause( activity );
			}
		if ( secondNetwork != null )
			{
			secondNetwork.onPause( activity );
			}
		if ( thirdNetwork != null )
			{
			thirdNetwork.onPause( activity );
			}
		if ( fourthNetwork != null )
			{
			fourthNetwork.onPause( activity );
			}
		if ( leadBoltNetwork != null )
			{
			leadBoltNetwork.onPause( activity );
			}
		if ( fifthNetwork != null )
			{
			fifthNetwork.onPause( activity );
			}
		if ( sixthNetwork != null )
			{
			sixthNetwork.onPause( activity );
			}
		if ( seventhNetwork != null )
			{
			seventhNetwork.onPause( activity );
			}
		}

	// Whether fallback networks may be chosen
	private static final boolean fallbackEnabled = com.mivorio.dev86290.app241495.BuildConfig.DEBUG
			&& false;

	private static final boolean testMode = com.mivorio.dev86290.app241495.BuildConfig.DEBUG
			&& false;

	private static int networkIndex1 = -1;

	private static int networkIndex2 = -1;

	private static int networkIndex3 = -1;

	private static int networkIndex4 = -1;

	private static int networkIndex5 = 0;

	private static int networkIndex6 = -1;

	private static int networkIndex7 = -1;

	private static int networkIndex8 = -1;

	private static int networkIndex9 = -1;

	private static int networkIndex10 = -1;

	private static int networkIndex11 = -1;

	private static int networkIndex12 = -1;

	private static int networkIndex13 = -1;

	private static int networkIndex14 = -1;

	private static int networkIndex15 = -1;

	private static int networkIndex16 = -1;

	// List of networks
	private static NetworkAlpha firstNetwork = null;

	private static NetworkBeta secondNetwork = null;

	private static NetworkGamma thirdNetwork = null;

	private static NetworkDelta fourthNetwork = null;

	private static NullPanel fifthNetwork = null;

	/**
	 * Created by loadNextNetwork the first time it is selected and reused on later selections.
	 */
	private static LeadBoltAdNetwork leadBoltNetwork = null;

	private static EmptyAdNetwork sixthNetwork = null;

	private static NetworkZeta seventhNetwork = null;

	/**
	 * Inclusive upper bound of the search: Math.max gives 7 whether fallbackEnabled contributes 1
	 * or 0.
	 */
	private static final int maxNetworkIndex = Math.max( ( fallbackEnabled ) ? 1 : 0, 7 );

	/**
	 * Static, so it is shared by every instance; within this class only resetPosition and
	 * loadNextNetwork change it.
	 */
	private static int fallbackPosition = 0;

	private static boolean initialized = false;
	}

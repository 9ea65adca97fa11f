package com.mivorio.dev86290.app241495;

import android.view.View;

/**
 * Stand-in for the second ad network that AdManager can rotate in (its service is not available here): a
 * {@link SlideInPanel} that is never enabled and shows nothing, like {@link EmptyAdNetwork}.
 */
public final class NetworkBeta extends SlideInPanel
	{
	@Override
	protected final boolean isEnabled ()
		{
		return ( false );
		}

	@Override
	protected final int getLayoutRes ()
		{
		return ( 0 );
		}

	@Override
	protected final int getStubId ()
		{
		return ( 0 );
		}

	@Override
	protected final boolean setupView ( View panelView )
		{
		return ( false );
		}
	}

/*
 * SlideInPanel whose hooks all report no content. The layout and stub ids are 0 and createView
 * gives null. isEnabled, setupView, attachToStub and showAnimated each return false, so nothing is
 * inflated, attached or animated for this network.
 */
package com.mivorio.dev86290.app241495;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * {@link SlideInPanel} that displays nothing.
 */
public class EmptyAdNetwork extends SlideInPanel
	{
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
	public final View createView( LayoutInflater inflater )
		{
		return ( null );
		}

	@Override
	protected final boolean isEnabled ()
		{
		return ( false );
		}

	@Override
	protected final boolean setupView( View panelView )
		{
		return ( false );
		}

	@Override
	public final boolean attachToStub( Activity activity )
		{
		return ( false );
		}

	@Override
	public final boolean showAnimated( Activity activity, ViewGroup controlPanel, ScrollDirection direction )
		{
		return ( false );
		}
	}

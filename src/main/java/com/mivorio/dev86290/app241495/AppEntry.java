/*
 * Record of one catalog entry, tied to the AppCatalog that owns it. The text fields start as empty
 * strings and items starts as an empty list, so none of them is null right after construction.
 */
package com.mivorio.dev86290.app241495;

import java.util.ArrayList;
import java.util.List;

final class AppEntry
	{
	private AppEntry( AppCatalog appCatalog )
		{
		this.owner = appCatalog;
		this.title = "";
		this.packageName = "";
		this.category = "";
		this.description = "";
		this.items = new ArrayList();
		}

	AppEntry( AppCatalog appCatalog, byte tag )
		{
		this( appCatalog );
		}

	final AppCatalog owner;

	String title;

	String packageName;

	String category;

	String description;

	List items;
	}

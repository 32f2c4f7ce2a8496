package com.box.boxjavalibv2.jsonparsing;

/*
 * Stand-in for the Box Java SDK v2's com.box.boxjavalibv2.jsonparsing.IBoxResourceHub: which class
 * stands for each Box object type ("file", "folder", ...).
 */

import com.box.boxjavalibv2.dao.BoxTypedObject;

public interface IBoxResourceHub {
	/** The class for a type name, or null when the hub knows none. */
	Class<? extends BoxTypedObject> getClassForType(String type);
}

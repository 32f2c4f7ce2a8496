package com.box.boxjavalibv2.jsonparsing;

/*
 * Stand-in for the Box Java SDK v2's com.box.boxjavalibv2.jsonparsing.IBoxJSONParser: Box objects to
 * and from JSON.
 */

import com.box.boxjavalibv2.exceptions.BoxJSONException;

public interface IBoxJSONParser {
	String convertBoxObjectToJSONString(Object object) throws BoxJSONException;

	<T> T parseIntoBoxObject(String jsonString, Class<T> theClass) throws BoxJSONException;
}

/*
 * Receives column-name-to-values maps, the shape DB's queries return, when work finishes.
 */
package com.dorrivia.netter2015.dao;

import java.util.List;
import java.util.TreeMap;

public interface OnFinishWorkListener {
	void onFinish(TreeMap<String, List<String>> columns);
}

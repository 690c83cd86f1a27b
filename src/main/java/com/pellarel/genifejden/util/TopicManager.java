/*
 * Maps a numeric topic id to its colour and icon resources. Both methods use the same ids, 1000 to
 * 1011, and fall back to a shared default for any other id. Adding a topic means adding a case to
 * each switch, along with the matching resource.
 */
package com.pellarel.genifejden.util;

import android.content.Context;

import com.pellarel.genifejden.R;

public class TopicManager {
	/**
	 * Resolves the colour through the context's resources, so the returned int is an actual colour
	 * value rather than a resource id.
	 */
	public static int getColor(Context c, int topicId){
		int color;
		switch (topicId) {
			case 1000: color = c.getResources().getColor(R.color.topic_1000); break;
			case 1001: color = c.getResources().getColor(R.color.topic_1001); break;
			case 1002: color = c.getResources().getColor(R.color.topic_1002); break;
			case 1003: color = c.getResources().getColor(R.color.topic_1003); break;
			case 1004: color = c.getResources().getColor(R.color.topic_1004); break;
			case 1005: color = c.getResources().getColor(R.color.topic_1005); break;
			case 1006: color = c.getResources().getColor(R.color.topic_1006); break;
			case 1007: color = c.getResources().getColor(R.color.topic_1007); break;
			case 1008: color = c.getResources().getColor(R.color.topic_1008); break;
			case 1009: color = c.getResources().getColor(R.color.topic_1009); break;
			case 1010: color = c.getResources().getColor(R.color.topic_1010); break;
			case 1011: color = c.getResources().getColor(R.color.topic_1011); break;
			// Unknown ids, including 0 and negative values, get the lightgray colour.
			default: color = c.getResources().getColor(R.color.lightgray);			
		}	
		
		return color;
	}
	
	/**
	 * No Context is needed here because only the drawable resource id is returned, to be resolved
	 * by the caller.
	 */
	public static int getIcon(int topicId){
		int icon;
		switch (topicId) {
			case 1000: icon = R.drawable.konstkultur; break;
			case 1001: icon = R.drawable.historia; break;
			case 1002: icon = R.drawable.geografi; break;
			case 1003: icon = R.drawable.djurnatur; break;
			case 1004: icon = R.drawable.teknikensunder; break;
			case 1005: icon = R.drawable.politiksamhalle; break;
			case 1006: icon = R.drawable.sportlek; break;
			case 1007: icon = R.drawable.musik; break;
			case 1008: icon = R.drawable.filmtv; break;
			case 1009: icon = R.drawable.spraklitteratur; break;
			case 1010: icon = R.drawable.matdryck; break;
			case 1011: icon = R.drawable.blandat; break;
			// Any id outside 1000 to 1011 gets the topic_default drawable.
			default: icon = R.drawable.topic_default; 
		}
		
		return icon;
	}
}

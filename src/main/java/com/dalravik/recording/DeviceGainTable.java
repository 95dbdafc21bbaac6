/*
 * Picks a gain for the current device once: the first call builds a table keyed by model name and
 * stores the entry for Build.MODEL in defaultGain, or 0.25 when the model is not listed.
 */
package com.dalravik.recording;

import android.os.Build;

import java.util.HashMap;

public class DeviceGainTable {
	
	private static HashMap<String, Float> gainByModel = null;
	private static float defaultGain = 0.25f;
	
	
	public static void loadGainForDevice(){
		
		if(gainByModel == null){
			
			gainByModel = new HashMap<String, Float>();
			

			gainByModel.put("HUAWEI G750-T01", 0.25f);
			
			gainByModel.put("M351", 0.25f);
			
			gainByModel.put("NX403A", 0.25f);
			
			gainByModel.put("Coolpad8198T", 0.5f);

			gainByModel.put("Coolpad8750", 0.25f);
			
			
			String model = Build.MODEL;
			
			Object val = gainByModel.get(model);
			if(val == null)
			{
				defaultGain = 0.25f;
			}
			else{
				float gain = Float.parseFloat(val.toString());
				defaultGain = gain;
			}
		}

	}

}

/*
 * Holds parsed weather for several mountains in insertion order. It offers lookup by
 * case-insensitive name, a read-only view, clearing, and a default pick.
 */
package com.dalnetix.pelmeno.android.weather;

import java.io.Serializable;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class WeatherReport implements Serializable
{
	private static final long serialVersionUID = 2613212805943061987L;
	
	private List<MountainWeather> mMountains = new LinkedList<MountainWeather>();
	
	public void addMountain(MountainWeather mountain)
	{
		mMountains.add(mountain);
	}
	
	
	/**
	 * Returns the first mountain whose name matches ignoring case, or null.
	 */
	public MountainWeather getMountain(String title)
	{
		for (MountainWeather mtn : mMountains)
		{
			if (mtn.getName().equalsIgnoreCase(title))
			{
				return mtn;
			}
		}
		return null;
	}
	
	
	public List<MountainWeather> getMountains()
	{
		return Collections.unmodifiableList(mMountains);
	}
	
	
	public void reset()
	{
		mMountains.clear();
	}


	/**
	 * This has a side effect: with two or more mountains it drops all but the first, so later
	 * calls see one entry. It returns null on an empty report.
	 */
	public MountainWeather getDefaultMountain() 
	{
		//first mountain's weather is the default weather if more than one mountain is in the report
		if (getMountains() != null && getMountains().size() > 1)
		{
			MountainWeather weather = getMountains().get(0);
			reset();
			addMountain(weather);
		}
		if (getMountains() != null && getMountains().size() > 0)
		{
			return getMountains().get(0);
		}
		return null;
	}

}

/*
 * Turns a stored target value into a browsing source object. CreateTargetFromValue finds the
 * value's position in one of two string-array resources, chosen by isImageOpen.
 * CreateTargetFromIndex then maps that position to a concrete Target subclass. Each resource array
 * must list its values in the same order as the matching branch table here: twelve sources in
 * image mode and eight in background-play mode.
 */
package aoki.taka.slideshowEX.explorer.targets;

import android.app.Activity;
import android.content.Context;

import aoki.taka.slideshowEX.R;
import aoki.taka.slideshowEX.explorer.controler.FileControleListener;

public class TargetFactory
{
	/**
	 * The single isImageOpen flag chooses both the array searched and the index table used, so the
	 * two stay matched.
	 */
	public static Target CreateTargetFromValue(Activity _activity,FileControleListener _listener,boolean isImageOpen,String value)
	{
		int index = getTargetIndexFromValue(_activity,isImageOpen,value);
		return CreateTargetFromIndex(_activity,_listener,isImageOpen,index);
	}
	
	public static Target CreateTargetFromIndex(Activity _activity,FileControleListener _listener,boolean isImageOpen,int index)
	{
		// An index outside the handled range leaves this null, so callers receive null rather than
		// a Target.
		Target ret = null;

		// Image-mode table runs from 0 (TargetInternal) to 11 (TargetDownloads).
		if(isImageOpen)
		{
			if(index==0)
			{
				ret = new TargetInternal(_activity,_listener,isImageOpen,index);
			}
			else if(index==1)
			{
				ret = new TargetSD(_activity,_listener,isImageOpen,index);
			}
			else if(index==2)
			{
				ret = new TargetSMB(_activity,_listener,isImageOpen,index);
			}
			else if(index==3)
			{
				ret = new TargetDropBox(_activity,_listener,isImageOpen,index);
			}
			else if(index==4)
			{
				ret = new TargetGoogle(_activity,_listener,isImageOpen,index);
			}
			else if(index==5)
			{
				ret = new TargetDrive(_activity,_listener,isImageOpen,index);
			}
			else if(index==6)
			{
				ret = new TargetOneDrive(_activity,_listener,isImageOpen,index);
			}
			else if(index==7)
			{
				ret = new TargetBox(_activity,_listener,isImageOpen,index);
			}
			else if(index==8)
			{
				ret = new TargetYoutube(_activity,_listener,isImageOpen,index);
			}
			else if(index==9)
			{
				ret = new TargetBing(_activity,_listener,isImageOpen,index);
			}
			else if(index==10)
			{
				ret = new TargetPictures(_activity,_listener,isImageOpen,index);
			}
			else if(index==11)
			{
				ret = new TargetDownloads(_activity,_listener,isImageOpen,index);
			}
		}
		else
		{
			// Background-play mode has no TargetGoogle, TargetYoutube, TargetBing or
			// TargetPictures, so equal indices name different sources. For example, 4 is
			// TargetDrive here but TargetGoogle in image mode.
			if(index==0)
			{
				ret = new TargetInternal(_activity,_listener,isImageOpen,index);
			}
			else if(index==1)
			{
				ret = new TargetSD(_activity,_listener,isImageOpen,index);
			}
			else if(index==2)
			{
				ret = new TargetSMB(_activity,_listener,isImageOpen,index);
			}
			else if(index==3)
			{
				ret = new TargetDropBox(_activity,_listener,isImageOpen,index);
			}
			else if(index==4)
			{
				ret = new TargetDrive(_activity,_listener,isImageOpen,index);
			}
			else if(index==5)
			{
				ret = new TargetOneDrive(_activity,_listener,isImageOpen,index);
			}
			else if(index==6)
			{
				ret = new TargetBox(_activity,_listener,isImageOpen,index);
			}
			else if(index==7)
			{
				ret = new TargetDownloads(_activity,_listener,isImageOpen,index);
			}
		}
		
		return ret;
	}
	
	/**
	 * Linear search that returns the position of the first entry equal to value. For example, a
	 * value matching the fourth entry gives 3, which means TargetDropBox in either mode. A null or
	 * unknown value matches nothing and returns 0, so it falls back to TargetInternal.
	 */
	public static int getTargetIndexFromValue(Context context,boolean isImage,String value)
	{
		String values[];

		if(isImage)
		{
			values = context.getResources().getStringArray(R.array.list_targetvalues);//ImageOpen用
		}
		else
		{
			values = context.getResources().getStringArray(R.array.list_targetvalues_mp3);//BackGroundPLAY用
		}

		int index = 0;
		int ret   = 0;

		for(String s:values)
		{
			if(s.equals(value))
			{
				ret = index;
				return ret;
			}

			index++;
		}

		return ret;
	}
}

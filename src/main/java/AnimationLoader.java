import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

// 动画文件缓存：同一文件、同一图片目录和替换表只解析一次，按缓存组释放
public final class AnimationLoader
{
	private static Hashtable cache = new Hashtable();
	private static Hashtable groups = new Hashtable();

	/**
	 * The parsed file for addr (see AnimationData for the format), or null when it cannot be
	 * read. group is the cache group that clear releases.
	 */
	public static AnimationData load(String addr, String imageDir, String[] oldNames, String[] newNames,
		int[] idx, int[] pos, int start, boolean mirrored, boolean flag, int group)
	{
		// Every rename pair is part of the key, so one file with different change tables is cached
		// separately, e.g. "/role/a.av|img|old=new".
		StringBuffer key = new StringBuffer(addr).append('|').append(imageDir);
		for (int i = 0; oldNames != null && i < oldNames.length; i++)
		{
			key.append('|').append(oldNames[i]).append('=').append(newNames[i]);
		}
		AnimationData data = (AnimationData) cache.get(key.toString());
		if (data == null)
		{
			data = new AnimationData();
			if (!data.open(addr))
			{
				// A failed open is not cached, so the next load reads the file again.
				return null;
			}
			// The loading options are not in the key; a later call with other options gets the
			// first cached result.
			data.loadFrames(imageDir, oldNames, newNames, idx, pos, start, mirrored, flag, group);
			cache.put(key.toString(), data);
			groups.put(key.toString(), new Integer(group));
		}
		return data;
	}

	// 释放一个缓存组（-1 组常驻）
	public static void clear(int group)
	{
		// Keys are collected first and removed after, so the Hashtable is not changed while being
		// enumerated.
		Vector released = new Vector();
		Enumeration keys = groups.keys();
		while (keys.hasMoreElements())
		{
			Object key = keys.nextElement();
			// clear(-1) releases nothing, so group -1 stays resident.
			if (group != -1 && ((Integer) groups.get(key)).intValue() == group)
			{
				released.addElement(key);
			}
		}
		for (int i = 0; i < released.size(); i++)
		{
			cache.remove(released.elementAt(i));
			groups.remove(released.elementAt(i));
		}
	}
}

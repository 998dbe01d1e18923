package storage;

import app.playlist.ListEntry;

import app.util.AppUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashSet;
import java.util.Set;

/**
 * The station lists, one file per list under the data folder: {@code <N>.txt}. Line 0 is a
 * header, then lines {@code \t0/-1/<id>/<name>}, tabs giving the depth; negative ids are folders.
 */
public class PlaylistStore {

	/**
	 * null means the cache is not loaded yet. getFavoriteIds and addFavorite load it from list 99
	 * and delFavorite rebuilds it, so it follows only the changes made through these methods.
	 */
	public static Set<Integer> favoriteIds = null; //用于判断是否已经加入到了收藏
	
	/**
	 * 取得指定单个电台或录音的信息。
	 * @param radioItem 电台或录音标识
	 * @return 电台信息，如：id数字(表示电台id)，或：录音文件全路径。
	 */
	public static String GetRadioInfo(ListEntry radioItem)
	{
		String ret=null;
		int id=radioItem.id;
		// Routes by id range. 101 gives "101", and negative folder ids also return their number.
		// An id such as 200003 returns the recording's path, and ids of 300000 and up give null.
		if (id<100000)
		{
			ret=String.valueOf(id); //直接返回id
		}
		else if (id<200000)
		{
			ret=GetUserRadio(id);
		}
		else if (id<300000) //录音文件，记录中保存的是全路径文件名
		{
			ret=GetRecordFile(radioItem);
		}
		return ret;
	}

	//从系统中取得用户自定义的电台URL（暂时没有用户自定义电台）
	private static String GetUserRadio(int id)
	{
		String ret=null;
		return ret;
	}
	
	//从系统中取得特定录音文件（如果有）
	private static String GetRecordFile(ListEntry radioItem)
	{
		String ret=null;
		
		// Needs at least three '|' fields. "Rec|c:\old.wma|<time>|<length>" gives "c:/old.wma",
		// turning addRecord's backslashes back into slashes.
		String[] vals = radioItem.name.split("\\|");

		if (vals.length > 2)
		{
			ret = vals[1].replace('\\', '/'); //可能会有问题，这样与File的路径符可能不一致
		}

		return ret;
	}
	
	//判断电台/目录文件是否已经存在（文件名为gid.txt）
	public static boolean listExists(int gid)
	{
		// AppUtils.initDirs must have set dataDir first. For example, list 95 lives in
		// <dataDir>95.txt.
		String filename=AppUtils.dataDir+gid+".txt";
		return new File(filename).exists();
	}
	
	//取得gid指定目录的字符串，文件不存在时返回空串
	public static String readList(int gid)
	{
		String ret="";
		String filename=AppUtils.dataDir+gid+".txt";
		if (new File(filename).exists())
		{
			ret=AppUtils.readFile(filename);
			ret=ret.replace("\r", ""); //把\r去除，只用\n分行
		}
		return ret;
	}

	//存盘，如果成功返回true
	public static boolean writeList(String treestr, int gid)
	{
		boolean ret=false;
		String filename=AppUtils.dataDir+gid+".txt";
		try (FileOutputStream out = new FileOutputStream(filename))
		{
			out.write(treestr.getBytes("UTF-8"));
			ret=true;
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return ret;
	}
	
	//取得收藏
	public static Set<Integer> getFavoriteIds()
	{
		if (favoriteIds==null) loadFavorites(readList(99));
		return favoriteIds;
	}
	
	public static void loadFavorites(String favotree)
	{
		favoriteIds=new HashSet<Integer>();
		String[] rlines=favotree.split("\n");
		if (rlines.length>0)
		{
			String sep="/";
			for (int i=1; i<rlines.length; i++)
			{
				String[] opts=rlines[i].split(sep);
				if (opts.length>=4)
				{
					int fid=Integer.valueOf(opts[2]);
					favoriteIds.add(fid);
				}
			}
		}
	}
	
	//取得指定目录的根行（参数为目录id，在目录0中查找id为其负值的行），没有找到时返回空串
	public static String listHeader(int gid)
	{
		String ret="";
		// Example: gid 99 looks for id -99 in list 0 and returns "0/-1/-99/Favourites". The result
		// is "" when list 0 has no such line.
		int gid1=-gid;
		String s1=readList(0);
		String[] rlines=s1.split("\n");
		if (rlines.length>1)
		{
			for (int i=1; i<rlines.length; i++)
			{
				String[] opts=rlines[i].split("/");
				if (opts.length>=4)
				{
					int fid=Integer.valueOf(opts[2]);
					if (fid==gid1)
					{
						ret=rlines[i];
						break;
					}
				}
			}
		}
		return ret;
	}
	
	//添加收藏
	public static int addFavorite(ListEntry item)
	{
		int ret=0; //返回值1表示成功添加，-1表示出错，0表示已经存在（不用处理）
		String favotree=null;
		if (favoriteIds==null)
		{
			favotree=readList(99);
			loadFavorites(favotree);
		}
		if (favoriteIds.contains(item.id)) //id表示这个电台已经添加过了
			ret=0;
		else
		{
			if (favotree==null) favotree=readList(99);
			if (favotree.length()<=0) favotree=listHeader(99); //写入根行
			favotree+="\n\t0/-1/"+item.id+"/"+item.name;
			if (writeList(favotree, 99))
			{
				ret=1;
				// The id joins the cache only after the write succeeds, so a failed write leaves
				// the cache matching the file.
				favoriteIds.add(item.id);
			}
			else ret=-1; //无法写入指定文件
		}
		return ret;
	}
	
	//从收藏中移除
	public static int delFavorite(ListEntry item)
	{
		int ret=0; //返回值>0表示成功删除的数量，-1表示出错，0表示没有找到（不用处理）
		if (favoriteIds==null)
			favoriteIds=new HashSet<Integer>();
		else
			favoriteIds.clear();

		String s1=readList(99);
		String favotree="";
		String[] rlines=s1.split("\n");
		// An empty or header-only file removes nothing: 0 is returned, the file is not rewritten
		// and the cache ends empty.
		if (rlines.length>1)
		{
			favotree=rlines[0];
			for (int i=1; i<rlines.length; i++)
			{
				String[] opts=rlines[i].split("/");
				if (opts.length>=4)
				{
					int fid=Integer.valueOf(opts[2]);
					// Every line with the id is dropped and counted, so duplicates are removed
					// together. All other lines are kept and cached again.
					if (fid==item.id)
						ret++;
					else
					{
						favotree+="\n"+rlines[i];
						favoriteIds.add(fid);
					}
				}
			}
		}
		if (ret>0)
		{
			if (!writeList(favotree, 99)) ret=-1; //无法写入指定文件
		}

		return ret;
	}
	
	//判断是否是录音文件（id在200000-300000之间）
	public static boolean isRecord(int id)
	{
		if (id>200000 && id<300000)
			return true;
		else
			return false;
	}
	
	//添加录音文件（item是要录制的电台，filename是录音文件名（全路径）），返回新录音的id（从200001起），-1表示出错
	public static int addRecord(ListEntry item, String filename)
	{
		int ret=0;
		String s1=readList(95);
		String recTree="";
		int recID=200001;
		String sep="/";
		String[] rlines=s1.split("\n");
		if (rlines.length>1)
		{
			recTree=rlines[0];
			for (int i=1; i<rlines.length; i++)
			{
				String[] recs=rlines[i].split("\\|"); //"\\|"是给"|"加一个转义符号，行的格式如："0/-1/200001/TestRecord1|c:\abc.mp3|2014-02-20T12:21:00|79"
				// Lines with fewer than four '|' fields are dropped and use up no id.
				if (recs.length>=4)
				{
					String[] opts=recs[0].split(sep);
					if (opts.length>=4)
					{
						int id=Integer.valueOf(opts[2]);
						// Valid lines are numbered from 200001 in order; a line that already has
						// its number is kept as it is.
						if (id==recID)
							recTree+="\n"+rlines[i];						
						else
							recTree+="\n"+rlines[i].replace(sep+id+sep,sep+recID+sep); //重新编号
						recID++; 
					}
				}
			}
		}
		else //第1行没有数据，起头
		{
			recTree="";
		}
		
		if (recTree.length()<=0) recTree=listHeader(95); //写入根行
		
		// The path is stored with backslashes, and the length "0" stays until updateRecord writes
		// the real one.
		recTree+="\n\t0/-1/"+recID+"/"+item.name+"|"+filename.replace('/', '\\')+"|"+AppUtils.currentDateTime()+"|0";
		if (writeList(recTree, 95))
		{
			ret=recID;
		}
		else ret=-1; //无法写入指定文件

		return ret;
	}
	
	//删除录音文件
	public static boolean delRecord(ListEntry item)
	{
		boolean ret=false;
		String s1=readList(95);
		String[] rlines=s1.split("\n");
		if (rlines.length>1)
		{
			String thisFile=null;
			String recTree=rlines[0];
			for (int i=1; i<rlines.length; i++)
			{
				String[] recs=rlines[i].split("\\|");
				if (recs.length>=4)
				{
					String[] opts=recs[0].split("/");
					if (opts.length>=4)
					{
						int id=Integer.valueOf(opts[2]);
						if (id==item.id)
						{
							thisFile=recs[1].replace('\\', '/');
							// Only the file of the matching line is deleted, and that line is left
							// out of the rebuilt list.
							new File(thisFile).delete();
						}
						else recTree+="\n"+rlines[i];
					}
				}
			}
			// The list is rewritten only when a matching line was found and its file is gone
			// afterwards. A failed delete keeps the line and returns false.
			if ((thisFile!=null)&&(!new File(thisFile).exists()))
			{
				if (writeList(recTree, 95)) ret=true;
			}
		}
		return ret;
	}

	//更新录音文件记录
	public static boolean updateRecord(int id, long rtlen)
	{
		boolean ret=false;
		String s1=readList(95);
		String[] rlines=s1.split("\n");
		if (rlines.length>1)
		{
			String recTree=rlines[0];
			for (int i=1; i<rlines.length; i++)
			{
				String[] recs=rlines[i].split("\\|");
				if (recs.length>=4)
				{
					String[] opts=recs[0].split("/");
					if (opts.length>=4)
					{
						int fid=Integer.valueOf(opts[2]);
						if (fid==id)
							recTree+="\n"+recs[0]+"|"+recs[1]+"|"+recs[2]+"|"+AppUtils.formatDuration(rtlen);
						else
							recTree+="\n"+rlines[i];
					}
				}
			}
			ret=writeList(recTree, 95);
		}
		return ret;
	}

	//添加到最近列表（最多保留100个）
	public static void addRecent(ListEntry item)
	{
		if (isRecord(item.id)) return; //录音文件不记录
		int maxCount=100;
		String s1=readList(97); //取得最近列表（97）
		String newlin="\n\t0/-1/"+item.id+"/"+item.name;
		String[] rlines;
		int i, k;
		rlines=s1.split("\n");
		if (rlines.length>1)
		{
			// The new line goes right after the header, so the list runs newest first.
			s1=rlines[0]+newlin;
			k=1;
			// k starts at 1 for the new line and counts every old line examined. At most 99 old
			// lines are looked at, so the list holds at most 100 stations.
			for (i=1; (i<rlines.length)&&(k<maxCount); i++, k++)
			{
				String[] opts=rlines[i].split("/");
				if (opts.length>=4)
				{
					int fid=Integer.valueOf(opts[2]); //取得其中的id，如果等于当前id，说明已经存在
					// An older line with the same id is dropped, so replaying a station moves it
					// to the top instead of repeating it.
					if (fid!=item.id)
						s1+="\n"+rlines[i];
				}
			}
		}
		else
		{
			s1="";
		}
		// An empty or header-only list is rebuilt from list 0's header plus the new line.
		if (s1.length()<=0) s1=listHeader(97)+newlin; //写入根行
		
		writeList(s1, 97);
	}
}

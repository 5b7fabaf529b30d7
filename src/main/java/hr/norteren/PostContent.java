package hr.norteren;

import android.util.Log;

import java.util.ArrayList;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PostContent {
	private String url;
	static final Pattern pImgurJsonLinks=Pattern.compile("\"link\":\"(.+?)\"");
	private ArrayList<String> imgurUrls=null;
	public int typeDrawable;
	String debug_html="";
	
	public PostContent(String u) {
		url=u;
		String s=u.toLowerCase(Locale.US);
		
		// With pictures disabled, no type detection or imgur request is done, and downloadContent
		// skips the post.
		if(!MainActivity.pref_get_pics) {
			//"simple mode", just use default icons
			typeDrawable=R.drawable.post_unknown;
		} else {
			if(s.indexOf("?")>0) {
				if(s.contains("imgur.com/")) {
					//strip the query from imgur urls
					s=s.substring(0,s.indexOf("?"));
					// s is the lowercased copy of url, so the same '?' index cuts both.
					url=url.substring(0, url.indexOf("?"));
				}
			}
			//filetype detection
			if(s.contains("www.livememe.com/")) {
				typeDrawable=R.drawable.post_image;
				// Built from the lowercased s, so the whole url ends up lowercase.
				url=s.replace("www.livememe.com","i.lvme.me");
			} else if(s.endsWith(".png")||s.endsWith(".jpg")||s.endsWith(".jpeg")||s.endsWith(".bmp"))
				typeDrawable=R.drawable.post_image;
			else if(s.endsWith(".gif"))
				typeDrawable=R.drawable.post_gif;
			else if(s.endsWith(".gifv")) {
				url=url.replace(".gifv", ".gif");
				typeDrawable=R.drawable.post_gif;
			} else {
				//additional post parsing only done to imgur images
				if(s.contains("imgur.com/")) {
					//extraImgurPics() does network requests, so run it in a separate thread
					new Thread(new Runnable() {
						public void run() {
							extraImgurPics();
						}
					}).start();
				} else
					typeDrawable=R.drawable.post_unknown;
			}
		}
	}
	
	/**
	 * Returns the single url while imgurUrls is null, and null when the imgur list is empty.
	 */
	String[] getUrls() {
		String[] ss=null;
		if(imgurUrls==null)
			ss=new String[]{url};
		else if(imgurUrls.size()>0) {
			ss=new String[imgurUrls.size()];
			for(int i=0;i<imgurUrls.size();i++) {
				ss[i]=imgurUrls.get(i);
			}
		}
		return ss;
	}
	
	private void extraImgurPics() {
		Log.d("extra imgur", "start..");
		//imgur url, query the imgur API to get links to actual image content
		imgurUrls=new ArrayList<String>();
		String api_req="https://api.imgur.com/3";
		boolean animated=false;
		// E.g. "imgur.com/abc" becomes ".../3/image/abc", and "imgur.com/a/xyz" becomes
		// ".../3/album/xyz". The 10 skips the length of "imgur.com/".
		if(url.contains("/gallery/"))
			api_req+=url.substring(url.indexOf("/gallery/"));
		else if(url.contains("/a/"))
			api_req+="/album/"+  url.substring(url.indexOf("/a/")+3);
		else
			api_req+="/image/"+  url.substring(url.indexOf("imgur.com/")+10);

		String json=RemoteData.getContent(api_req,false);
		if(json!=null) {
			Matcher matcher=pImgurJsonLinks.matcher(json);
			while (matcher.find()) {
				String img_link=matcher.group(1).replaceAll("\\\\","");
				if(!img_link.contains("/a/"))
					imgurUrls.add(img_link);
			}
			animated=json.contains("\"animated\":true");
		}
		Log.d("extra imgur", "finished!");
		if(imgurUrls.size()==0)
			typeDrawable=R.drawable.post_error;
		else if(imgurUrls.size()>1) {
			typeDrawable=R.drawable.post_album;
			String pref_limit=MainActivity.pref_get_albums;
			if(!pref_limit.equals("all")) {
				int limit = Integer.parseInt(pref_limit); 
				int album_size = imgurUrls.size();
				// Keeps the first limit images plus the last one. E.g. limit 10 of 15: indices
				// 10–13 are cleared, leaving 11 entries, and the marker is inserted before the
				// last.
				if(limit < (album_size - 1)) {
					imgurUrls.subList(limit, album_size - 1).clear();
					imgurUrls.add(imgurUrls.size() - 1, "album-cut-off!" + limit + " out of " + album_size);
				}
			}
		} else if(animated)
				typeDrawable=R.drawable.post_gif;
		else
			typeDrawable=R.drawable.post_image;
	}
	
	void downloadContent() {
		if(typeDrawable!=R.drawable.post_unknown)
			if(imgurUrls==null)
				RemoteData.getBinaryContent(url);
			else {
				//imgur content, skip the album cut-off marker
				for(String url:imgurUrls)
					if(!url.startsWith("album-cut-off!"))
						RemoteData.getBinaryContent(url);
			}
	}

}

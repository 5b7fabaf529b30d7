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
		
		// With pictures disabled, no type detection or imgur request is done, and downloadContent
		// skips the post.
		if(!MainActivity.pref_get_pics) {
			//"simple mode", just use default icons
			typeDrawable=R.drawable.post_unknown;
		} else {
			String[] content_url={url};
			typeDrawable=detectType(u, content_url);
			url=content_url[0];
			//additional post parsing only done to imgur images (type 0)
			if(typeDrawable==0) {
				//extraImgurPics() does network requests, so run it in a separate thread
				new Thread(new Runnable() {
					public void run() {
						extraImgurPics();
					}
				}).start();
			}
		}
	}
	
	/**
	 * The type icon of the content at u, or 0 for an imgur page that needs the imgur API.
	 * url[0] receives the url the content is fetched from.
	 */
	public static int detectType(String u, String[] url) {
		int typeDrawable=0;
		String s=u.toLowerCase(Locale.US);
		if(s.indexOf("?")>0) {
			if(s.contains("imgur.com/")) {
				//strip the query from imgur urls
				s=s.substring(0,s.indexOf("?"));
				// s is the lowercased copy of url, so the same '?' index cuts both.
				url[0]=url[0].substring(0, url[0].indexOf("?"));
			}
		}
		//filetype detection
		if(s.contains("www.livememe.com/")) {
			typeDrawable=R.drawable.post_image;
			// Built from the lowercased s, so the whole url ends up lowercase.
			url[0]=s.replace("www.livememe.com","i.lvme.me");
		} else if(s.endsWith(".png")||s.endsWith(".jpg")||s.endsWith(".jpeg")||s.endsWith(".bmp"))
			typeDrawable=R.drawable.post_image;
		else if(s.endsWith(".gif"))
			typeDrawable=R.drawable.post_gif;
		else if(s.endsWith(".gifv")) {
			url[0]=url[0].replace(".gifv", ".gif");
			typeDrawable=R.drawable.post_gif;
		} else {
			//additional post parsing only done to imgur images
			if(!s.contains("imgur.com/"))
				typeDrawable=R.drawable.post_unknown;
		}
		return typeDrawable;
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
		String api_req=imgurApiUrl(url);
		boolean animated=false;

		String json=WebFetcher.fetch(api_req,false);
		if(json!=null) {
			imgurUrls.addAll(imgurLinks(json));
			animated=json.contains("\"animated\":true");
		}
		Log.d("extra imgur", "finished!");
		if(imgurUrls.size()==0)
			typeDrawable=R.drawable.post_error;
		else if(imgurUrls.size()>1) {
			typeDrawable=R.drawable.post_album;
			cutAlbum(imgurUrls, MainActivity.pref_get_albums);
		} else if(animated)
				typeDrawable=R.drawable.post_gif;
		else
			typeDrawable=R.drawable.post_image;
	}
	
	void downloadContent() {
		if(typeDrawable!=R.drawable.post_unknown)
			download(getUrls());
	}
	
	/**
	 * The imgur API request for an imgur page url.
	 */
	public static String imgurApiUrl(String url) {
		String api_req="https://api.imgur.com/3";
		// E.g. "imgur.com/abc" becomes ".../3/image/abc", and "imgur.com/a/xyz" becomes
		// ".../3/album/xyz". The 10 skips the length of "imgur.com/".
		if(url.contains("/gallery/"))
			api_req+=url.substring(url.indexOf("/gallery/"));
		else if(url.contains("/a/"))
			api_req+="/album/"+  url.substring(url.indexOf("/a/")+3);
		else
			api_req+="/image/"+  url.substring(url.indexOf("imgur.com/")+10);
		return api_req;
	}
	
	/**
	 * The links to the actual image content in an imgur API answer.
	 */
	public static ArrayList<String> imgurLinks(String json) {
		ArrayList<String> imgurUrls=new ArrayList<String>();
		Matcher matcher=pImgurJsonLinks.matcher(json);
		while (matcher.find()) {
			String img_link=matcher.group(1).replaceAll("\\\\","");
			if(!img_link.contains("/a/"))
				imgurUrls.add(img_link);
		}
		return imgurUrls;
	}
	
	/**
	 * Cuts an album to the album limit pref_limit ("all" or a number), with the cut-off marker.
	 */
	public static void cutAlbum(ArrayList<String> imgurUrls, String pref_limit) {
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
	}
	
	/**
	 * The page of the pictures at urls, with the album cut-off note, in the colours bg and fg. With
	 * fetch each picture is fetched into the cache first; without, only the cached ones are shown,
	 * and null is returned when none is.
	 */
	public static String picturesHtml(String[] urls, String bg, String fg, boolean fetch) {
		String html="<html><body bgcolor='"+bg+"'>";
		boolean any=fetch;
		for(int i=0;i<urls.length;i++) {
			// The marker looks like "album-cut-off!10 out of 15", so the text after
			// '!' reads "Showing the first 10 out of 15".
			if(urls[i].startsWith("album-cut-off!")) {
				String cutoff=urls[i].split("!")[1];
				html+="<p><font color='"+fg+"'><i>Showing the first " + cutoff +
						" in this album. You can change the maximum images to download per album from the settings." +
						"<br><br>" +
						"The last image is also cached for you:" +
						"</i></font></p><hr>";
			} else {
				String filename=fetch?WebFetcher.getBinaryContent(urls[i]):WebFetcher.getCachedFileName(urls[i]);
				if(filename==null&&!fetch)
					continue;
				any=true;
				html+="<img src='" + filename + "' width='100%'/>";
				// Rules go between images only, not after the last one.
				if(i<urls.length-1)
					html+="<hr>";
			}
		}
		return any?html+"</body></html>":null;
	}
	
	/**
	 * Fetches each url into the cache, skipping the album cut-off marker. True when all are cached.
	 */
	public static boolean download(String[] urls) {
		if(urls==null)
			return false;
		boolean done=true;
		//imgur content, skip the album cut-off marker
		for(String url:urls)
			if(!url.startsWith("album-cut-off!"))
				if(WebFetcher.getBinaryContent(url)==null)
					done=false;
		return done;
	}

}

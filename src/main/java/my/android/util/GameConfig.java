/*
 * Holds process-wide static state for screen layout, asset loading and sound lookup. initScreen
 * must run first: it reads the market target from manifest metadata, stores the AssetManager and
 * files path, computes the scale and layout Frame from the screen size, picks an asset folder by
 * layout width and heap size, and loads the masking list from that folder. loadSoundConfig fills
 * the action-to-file map that getSoundAsset, playSound and playPraise use to queue sounds on the
 * SoundPlayer singleton.
 */
package my.android.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.TreeMap;
import java.util.TreeSet;

import my.android.audio.SoundPlayer;
import my.android.ui.geom.Frame;

public class GameConfig {
	/**
	 * Set by initScreen; the wide branch multiplies it by 2.1333334 after sizing the layout.
	 */
	private static float scale;
	public static final int highlightColor = Color.rgb(255, 128, 0);
	private static float screenWidth;
	private static float screenHeight;
	public static int fps = 30;
	private static boolean isWide;
	private static String basePath;
	/**
	 * Asset folder used until initScreen picks one by layout width and heap size.
	 */
	private static String screenFolder = "small_screen";
	private static AssetManager assets;
	/**
	 * Maps an action name to a file name under the Sound asset folder; loadSoundConfig fills it.
	 */
	private static TreeMap<String, String> soundNames = new TreeMap<String, String>();
	private static Frame layout = new Frame();
	public static Frame getLayout() {
		return layout;
	}
	/**
	 * Keyed by asset path; filled only when loadBitmap gets useCache, but a cached entry is
	 * returned whatever useCache says.
	 */
	private static TreeMap<String, Bitmap> bitmapCache = new TreeMap<String, Bitmap>();
	private static ArrayList<String> praiseMessages = new ArrayList<String>();
	/**
	 * On an IOException the error is logged and null is returned.
	 */
	public static Bitmap loadBitmap(String path, boolean useCache) {
		Bitmap bitmap = bitmapCache.get(path);
		if (bitmap == null) {
			try {
				InputStream stream = assets.open(path);
				bitmap = BitmapFactory.decodeStream(stream);
				stream.close();
				if (useCache) {
					bitmapCache.put(path, bitmap);
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return bitmap;
	}
	/**
	 * Paths are folder/language/fileName, e.g. big_screen/en/a.png; names listed in masking.txt
	 * are combined with masking_a.png from the same folder. Neither bitmap is cached.
	 */
	public static Bitmap loadMaskedBitmap(String language, String fileName) {
		Bitmap bitmap;
		if (maskingNames.contains(fileName)) {
			String filePath = resolveFolder(screenFolder) + File.separator + language + File.separator + fileName;
			String maskPath = resolveFolder(screenFolder) + File.separator + language + File.separator + "masking_" + fileName;
			Bitmap sourceBitmap = loadBitmap(filePath, false);
			Bitmap maskBitmap = loadBitmap(maskPath, false);
			bitmap = applyMask(sourceBitmap, maskBitmap);
		} else {
			String filePath = resolveFolder(screenFolder) + File.separator + language + File.separator + fileName;
			bitmap = loadBitmap(filePath, false);
		}
		return bitmap;
	}
	/**
	 * Draws the mask's alpha into a mask-sized bitmap, then draws the source into a source-sized
	 * result and blends the mask in with DST_IN, which scales each source pixel by the mask's
	 * alpha; e.g. an opaque pixel under mask alpha 128 ends near alpha 128.
	 */
	public static Bitmap applyMask(Bitmap sourceBitmap, Bitmap maskBitmap) {
		Bitmap background = Bitmap.createBitmap(maskBitmap.getWidth(), maskBitmap.getHeight(), Bitmap.Config.ARGB_8888);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		// keeps only the mask's alpha channel
		ColorFilter filter = new ColorMatrixColorFilter(
				new ColorMatrix(new float[] {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 1, 0}));
		paint.setColorFilter(filter);
		Canvas maskCanvas = new Canvas(background);
		// Density 0 turns off density scaling, so the mask is drawn pixel for pixel.
		maskCanvas.setDensity(0);
		maskCanvas.drawBitmap(maskBitmap, 0, 0, paint);
		Paint blendPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		blendPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
		Bitmap bmResult = Bitmap.createBitmap(sourceBitmap.getWidth(), sourceBitmap.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas resultCanvas = new Canvas(bmResult);
		resultCanvas.drawBitmap(sourceBitmap, 0, 0, null);
		resultCanvas.drawBitmap(background, 0, 0, blendPaint);
		return bmResult;
	}
	/**
	 * side1 and side2 may come in either order; the shorter side becomes width.
	 */
	public static void initScreen(float side1, float side2, Context context) {
		try {
			PackageManager pm = context.getPackageManager();
			ApplicationInfo info = pm.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
			Bundle bundle = info.metaData;
			// A missing key leaves marketTarget at its amazon default, because setMarketTarget
			// ignores null.
			String targetMarket = bundle.getString("targetMarket");
			setMarketTarget(targetMarket);
		} catch (PackageManager.NameNotFoundException e1) {
			e1.printStackTrace();
		}
		try {
			AudioManager audio = (AudioManager)context.getSystemService(Context.AUDIO_SERVICE);
			// A muted music stream is raised to half its maximum by integer division, e.g. 15
			// gives 7.
			if (audio.getStreamVolume(AudioManager.STREAM_MUSIC) == 0) {
				audio.setStreamVolume(AudioManager.STREAM_MUSIC, audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC) / 2, 0);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		float width, height;
		if (side1 < side2) {
			width = side1;
			height = side2;
		} else {
			width = side2;
			height = side1;
		}
		screenWidth = width;
		screenHeight = height;
		assets = context.getAssets();
		basePath = context.getFileStreamPath("").getAbsolutePath();
		if (screenWidth < screenHeight) {
			width = screenWidth;
			height = screenHeight;
		} else {
			width = screenHeight;
			height = screenWidth;
		}
		// width is the shorter side, height the longer one
		float aspectRatio = width / height;
		// The aspect ratio is compared with 0.75 and 0.7083333, and the nearer one picks the
		// branch; e.g. 1080x1920 gives 0.5625, which is nearer 0.7083333, so the narrow branch
		// runs, while 1536x2048 gives 0.75 and the wide branch runs.
		float ideal1 = 3f / 4f; 
		float ideal2 = 0.7083333f;
		if (Math.abs(ideal2 - aspectRatio) < Math.abs(ideal1- aspectRatio)) {
			isWide = false;
			// Fits a 320x480 base into the screen; e.g. 1080x1920 gives min(3.375, 4) = 3.375.
			float scale1 = width / 320;
			float scale2 = height / 480;
			if (scale1 < scale2) {
				scale = scale1;
			} else {
				scale = scale2;
			}
			// The long side may stretch up to 568 units; with scale 3.375, x = 1620 and y = 1917
			// are both under 1920, so the layout is letterboxed, letterboxOffset becomes 297, x
			// becomes 1917, and the offsets are 1.5 and 0.
			float y = 568 * scale;
			float x = 480 * scale;
			if (x < height) {
				letterboxed = true;
				if (y < height) {
					letterboxOffset = y - x;
					x = y;
				} else {
					letterboxOffset = height - x;
					x = height;
				}
			}
			float xoffset = (height - x) / 2;
			float yoffset = (width - 320 * scale) / 2;
			layout.setBounds(xoffset, yoffset, x, 320 * scale);
		} else {
			isWide = true;
			float dscale = 2.1333334f;
			// Fits a 768x1024 base; e.g. 1536x2048 gives scale 2 and a 2048 by 1536 layout at
			// offset 0, after which scale becomes 4.2666668.
			float scale1 = width / 768;
			float scale2 = height / 1024;
			if (scale1 < scale2) {
				scale = scale1;
			} else {
				scale = scale2;
			}
			float xoffset = (height - 1024 * scale) / 2;
			float yoffset = (width - 768 * scale) / 2;
			layout.setBounds(xoffset, yoffset, 1024 * scale, 768 * scale);
			scale *= dscale;
		}
		// pick the asset folder by layout width and available heap
		long heapSize = Runtime.getRuntime().maxMemory();
		// For any layout width of 640 or more, a heap above 83886080 bytes (80 MiB) picks
		// big_screen, above 41943040 (40 MiB) small_screen@2x, and otherwise small_screen; e.g.
		// width 1917 with a 256 MiB heap gives big_screen.
		if (layout.getWidth() < 640) {
			screenFolder = "small_screen";
		} else if (layout.getWidth() <= 1024) {
			if (heapSize > 83886080f) {
				screenFolder = "big_screen";
			} else {
				if (heapSize > 41943040f) {
					screenFolder = "small_screen@2x";
				} else {
					screenFolder = "small_screen";
				}
			}
		} else {
			if (heapSize > 83886080f) {
				screenFolder = "big_screen";
			} else {
				if (heapSize > 41943040f) {
					screenFolder = "small_screen@2x";
				} else {
					screenFolder = "small_screen";
				}
			}
		}
		// Each folder maps to itself, so resolveFolder returns these names unchanged.
		screenFolderAliases.put("big_screen", "big_screen");
		screenFolderAliases.put("small_screen@2x", "small_screen@2x");
		screenFolderAliases.put("small_screen", "small_screen");
		try {
			// Each trimmed, non-blank line names a file that loadMaskedBitmap masks; names are
			// added to the existing set, and a missing file is only logged.
			BufferedReader stream = new BufferedReader(new InputStreamReader(assets.open(screenFolder + "/" + "masking.txt")));
			String line;
			while ((line = stream.readLine()) != null) {
				line = line.trim();
				if (!"".equals(line)) {
					maskingNames.add(line);
				}
			}
			stream.close();
		} catch (IOException ex) {
			Logger.log("Skip [masking.txt]");
		}
	}
	/**
	 * Only the google and amazon targets open anything; the store app URI is tried first, and the
	 * web page opens if starting that fails. A null or empty id for the chosen store does nothing.
	 */
	public static void openMarketPage(Context context, String amazonPageId, String androidPackageId) {
		Logger.log(marketTarget + " , " + androidPackageId);
		if (marketTarget.equals("google")) {
			if (androidPackageId != null && !"".equals(androidPackageId)) {
				try {
					context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + androidPackageId)));
				} catch (Exception ex) {
					context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + androidPackageId)));
				}
			}
		} else if (marketTarget.equals("amazon")) {
			if (amazonPageId != null && !"".equals(amazonPageId)) {
				try {
					context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("amzn://apps/android?asin=" + amazonPageId)));
				} catch (Exception ex) {
					context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.amazon.com/gp/mas/dl/android?asin=" + amazonPageId)));
				}
			}
		}
	}
	/**
	 * Each line is split at its first '=', e.g. yes=yes_01.mp3 maps yes to yes_01.mp3; lines
	 * without '=' are skipped, keys are not trimmed, and a repeated key keeps its last value.
	 */
	public static void loadSoundConfig(InputStream stream) {
		try {
			BufferedReader reader = new BufferedReader(new InputStreamReader(stream));
			String line;
			while ((line = reader.readLine()) != null) {
				int index = line.indexOf('=');
				if (index >= 0) {
					soundNames.put(line.substring(0, index), line.substring(index + 1));
				}
			}
			reader.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * Extra length along the long side when the narrow layout stretches past 480 units.
	 */
	private static float letterboxOffset = 0f;
	public static float getLetterboxOffset() {
		return letterboxOffset;
	}
	public static void setMarketTarget(String targetMarket) {
		if (targetMarket != null) {
			GameConfig.marketTarget = targetMarket;
		}
	}
	public static float getLayoutWidth() {
		return layout.getWidth();
	}
	/**
	 * Parses yyyy/MM/dd and formats it as abbreviated month, day and year in the default locale;
	 * text that does not parse is returned unchanged.
	 */
	public static String formatDate(String isoDate) {
		String date;
		try {
			date = displayDateFormat.format(isoDateFormat.parse(isoDate));
		} catch (ParseException ex) {
			date = isoDate; 
		}
		return date;
	}
	public static float getScale() {
		return scale;
	}
	/**
	 * An unmapped yes falls back to yes_command; an unmapped name gives null, and an open failure
	 * is logged and also gives null.
	 */
	public static AssetFileDescriptor getSoundAsset(String actionName) {
		AssetFileDescriptor result = null;
		try {
			String fileName = soundNames.get(actionName);
			if (actionName.equals("yes") && fileName == null) {
				fileName = soundNames.get("yes_command");
			}
			if (fileName == null) {
				result = null;
			} else {
				result = assets.openFd("Sound" + File.separator + fileName);
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return result;
	}
	public static InputStream openAsset(String path) throws IOException {
		// AssetManager paths are relative, so one leading slash is stripped.
		if (path.startsWith("/")) {
			path = path.substring(1);
		}
		return assets.open(path);
	}
	public static boolean isWideScreen() {
		return isWide;
	}
	public static InputStream openSoundStream(String path) {
		InputStream stream = null;
		try {
			stream = assets.open("Sound" + File.separator + path);
		} catch (IOException e) {
			e.printStackTrace();
		}
		return stream;
	}
	private static String marketTarget = "amazon";
	private static SimpleDateFormat isoDateFormat = new SimpleDateFormat("yyyy/MM/dd");
	private static SimpleDateFormat displayDateFormat = new SimpleDateFormat("MMM dd, yyyy");
	private static TreeSet<String> maskingNames = new TreeSet<String>();
	private static TreeMap<String, String> screenFolderAliases = new TreeMap<String, String>();
	private static boolean letterboxed = false;
	public static boolean isLetterboxed() {
		return letterboxed;
	}
	public static String resolveFolder(String folder) {
		String alias = screenFolderAliases.get(folder);
		return alias != null ? alias : folder;
	}
	/**
	 * Picks without replacement: each call removes the chosen name, so all 16 names play before
	 * the list refills. A name with no mapped sound is queued as a null source, which playNext
	 * discards.
	 */
	public static void playPraise() {
		if (praiseMessages.size() == 0) {
			praiseMessages.add("cool!");
			praiseMessages.add("good");
			praiseMessages.add("good job");
			praiseMessages.add("great_intro");
			praiseMessages.add("nice");
			praiseMessages.add("nice job");
			praiseMessages.add("super");
			praiseMessages.add("terrific");
			praiseMessages.add("That is great2");
			praiseMessages.add("That is great");
			praiseMessages.add("very good");
			praiseMessages.add("very good2");
			praiseMessages.add("very nice");
			praiseMessages.add("wow");
			praiseMessages.add("yes");
			praiseMessages.add("Yes, you did it");
		}
		int n = RandomUtils.nextInt(praiseMessages.size());
		SoundPlayer.getInstance().play(getSoundAsset(praiseMessages.get(n)));
		praiseMessages.remove(n);
	}
	public static void playSound(String id) {
		if (!id.equals("")) {
			SoundPlayer.getInstance().play(getSoundAsset(id));
		}
	}
	/**
	 * Returns a standalone prepared player outside the SoundPlayer queue; an unmapped name returns
	 * a player with no data source, and a setup error is logged before the player is returned
	 * anyway.
	 */
	public static MediaPlayer createSoundPlayer(String filePath) {
		AssetFileDescriptor asset = getSoundAsset(filePath);
		MediaPlayer player = new MediaPlayer();
		if (asset == null) {
			return player;
		}
		try {
			player.setDataSource(asset.getFileDescriptor(), asset.getStartOffset(), asset.getLength());
			asset.close();
			player.prepare();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return player;
	}
	public static String getBasePath() {
		return basePath;
	}
}

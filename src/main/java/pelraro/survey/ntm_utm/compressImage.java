/*
 * Turns a picked image Uri into a bitmap that fits within 612 by 816 pixels, and can save a bitmap
 * as JPEG. compressImage resolves the Uri to a file path with getFilePath and reads only the image
 * bounds. From these it works out the target size and, with calculateInSampleSize, a sample size.
 * It then decodes the sampled image, draws it scaled into a bitmap of the target size and rotates
 * that bitmap by the file's EXIF orientation.
 */
package pelraro.survey.ntm_utm;

import android.annotation.SuppressLint;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URISyntaxException;

public class compressImage  
{
	private Context context;
	
	compressImage(Context context)
	{
		this.context = context;
	}
	public Bitmap compressImage(Uri fullPhotoUri)
	{
		String p = "";
		try 
		{
			// On failure the path stays empty and decoding returns null, so null is returned.
			p = getFilePath(context, fullPhotoUri);
		} 
		catch (URISyntaxException e) 
		{}
		
		
		Bitmap selected_image =  null;
		
		BitmapFactory.Options bitmap_options = new BitmapFactory.Options();
		// A bounds-only decode returns no pixels but fills outWidth and outHeight with the file's
		// full size.
		bitmap_options.inJustDecodeBounds = true;
		Bitmap bitmap = BitmapFactory.decodeFile(p, bitmap_options);
		int initial_bitmap_height = bitmap_options.outHeight;
		int initial_bitmap_width = bitmap_options.outWidth;
		float picture_ratio = (float)initial_bitmap_width/initial_bitmap_height;
		float compressHeight = 816.0f;
		float compressWidth = 612.0f; 
		float compressRatio = compressWidth/compressHeight;
		// Only a picture wider than 612 or higher than 816 is resized, keeping its aspect ratio; a
		// smaller picture keeps its size.
		if(initial_bitmap_height>compressHeight||initial_bitmap_width>compressWidth)
		{
			// A taller picture is fitted to 816 high, so 1000 by 2000 becomes 408 by 816; a wider
			// one is fitted to 612 wide, so 4000 by 3000 becomes 612 by 459; exactly 3:4 becomes
			// 612 by 816.
			if(picture_ratio<compressRatio)
			{
				initial_bitmap_width = (int)((compressHeight/initial_bitmap_height)*initial_bitmap_width);
				initial_bitmap_height = (int)compressHeight;
			}
			else if(picture_ratio>compressRatio)
			{
				initial_bitmap_height = (int)((compressWidth/initial_bitmap_width)*initial_bitmap_height);
				initial_bitmap_width = (int)compressWidth;
			}
			else
			{
				initial_bitmap_height = (int)compressHeight;
				initial_bitmap_width = (int)compressWidth;
			} 
		}
		// Runs before the second decode, while outWidth and outHeight still hold the full size.
		bitmap_options.inSampleSize = calculateInSampleSize(bitmap_options, initial_bitmap_width, initial_bitmap_height); 
		bitmap_options.inJustDecodeBounds = false;
		bitmap_options.inPurgeable = true;
		bitmap_options.inInputShareable = true;
		bitmap_options.inTempStorage = new byte[16 * 1024];

		try
		{
			selected_image = BitmapFactory.decodeFile(p, bitmap_options);
		}
		catch(OutOfMemoryError exception)
	    {
			exception.printStackTrace();
		}
		// No picture could be decoded (path not resolved, or out of memory).
		if (selected_image == null) return null;

		try
		{
			bitmap = Bitmap.createBitmap(initial_bitmap_width, initial_bitmap_height, Bitmap.Config.ARGB_8888);
		}
		catch(OutOfMemoryError exception)
	    {
			exception.printStackTrace();
		}
		// The second decode replaced outWidth and outHeight with the sampled size, so these ratios
		// scale the decoded picture exactly to the target size.
		float ratioX = (float) initial_bitmap_width / (float)bitmap_options.outWidth, ratioY = (float) initial_bitmap_height / (float)bitmap_options.outHeight;
		float middleX = initial_bitmap_width / 2.0f, middleY = initial_bitmap_height / 2.0f;
		Matrix scaleMatrix = new Matrix();
		scaleMatrix.setScale(ratioX, ratioY, middleX, middleY);

		Canvas canvas = new Canvas(bitmap);
		canvas.setMatrix(scaleMatrix);
		// Drawing at the middle minus half the decoded size centres the picture, and the scale
		// around the middle then stretches it to fill the target bitmap.
		canvas.drawBitmap(selected_image, middleX - selected_image.getWidth() / 2, middleY - selected_image.getHeight() / 2, new Paint(
		        Paint.FILTER_BITMAP_FLAG));
		
		try 
		{
			ExifInterface exif = new ExifInterface(p);
			int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, 0);
			Matrix rotate_matrix = new Matrix();
			// EXIF values 6, 3 and 8 need turns of 90, 180 and 270 degrees; any other value leaves
			// the identity matrix, which copies the bitmap unrotated.
			if (orientation == 6) 
			{
				rotate_matrix.postRotate(90);
			}
			else if (orientation == 3)
			{
				rotate_matrix.postRotate(180);
			}
			else if (orientation == 8)
			{
				rotate_matrix.postRotate(270);
			} 
			bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), rotate_matrix, true);
		} 
		catch (IOException e) 
		{
			e.printStackTrace();
		}
		
		return bitmap;
	}
	/**
	 * Encodes the whole bitmap as JPEG at quality 90 into memory, then writes the bytes over any
	 * existing content of the file; errors are only logged.
	 */
	public void saveBitmapToFile(File outputFile, Bitmap outputBitmap)
	{
		ByteArrayOutputStream baos = new ByteArrayOutputStream();       
		outputBitmap.compress(Bitmap.CompressFormat.JPEG , 90, baos); 
		try {
		   outputFile.createNewFile();
		   FileOutputStream fos = new FileOutputStream(outputFile);
		   fos.write(baos.toByteArray());
		   fos.close();
		} catch (FileNotFoundException e) 
		{
		e.printStackTrace();
		} catch (IOException e) 
		{
			e.printStackTrace();
		}
	}
	/**
	 * Maps a Uri to a file path. Document Uris from the external storage, downloads and media
	 * providers become a path or a content Uri to query. Content Uris are looked up in the DATA
	 * column, and file Uris give their own path. Any other Uri, a failed query or an empty result
	 * gives null.
	 */
	@SuppressLint("NewApi") 
	public static String getFilePath(Context context, Uri uri) throws URISyntaxException {
		String selection = null;
		String[] selectionArgs = null;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && DocumentsContract.isDocumentUri(context.getApplicationContext(), uri)) {
		if (isExternalStorageDocument(uri)) {
		final String docId = DocumentsContract.getDocumentId(uri);
		final String[] split = docId.split(":");
			// Document ids look like "volume:path". The primary volume is the external storage
			// directory; another volume (an SD card) is mounted under /storage by its id.
			return new StringBuffer().append(new StringBuffer().append("primary".equalsIgnoreCase(split[0]) ? Environment.getExternalStorageDirectory() : "/storage/" + split[0]).append("/").toString()).append(split[1]).toString();
		} else if (isDownloadsDocument(uri)) {
		final String id = DocumentsContract.getDocumentId(uri);
		// The id is numeric, or "raw:" and the file's path; other ids keep the document Uri.
		if (id.startsWith("raw:")) return id.substring(4);
		if (id.matches("\\d+")) uri = ContentUris.withAppendedId(Uri.parse("content://downloads/public_downloads"), Long.valueOf(id));
		} else if (isMediaDocument(uri)) {
		final String docId = DocumentsContract.getDocumentId(uri);
		final String[] split = docId.split(":");
		final String type = split[0];
		// An id such as image:42 queries the image collection with _id 42; types other than image,
		// video and audio keep the document Uri but still get this selection.
		if ("image".equals(type)) {
		uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
		} else if ("video".equals(type)) {
		uri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
		} else if ("audio".equals(type)) {
		uri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
		}
		selection = "_id=?";
			selectionArgs = new String[]{split[1]};
		}
		}
		if ("content".equalsIgnoreCase(uri.getScheme())) {
		String[] projection = {MediaStore.Images.Media.DATA};
		Cursor cursor = null;
		try {
		cursor = context.getContentResolver().query(uri, projection, selection, selectionArgs, null);
		// Any exception here, including one from a null cursor, is swallowed, and null is
		// returned.
		int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
		if (cursor.moveToFirst()) {
			return cursor.getString(column_index);
		}
		} catch (Exception e) {
		} finally {
			if (cursor != null) cursor.close();
		}
		} else if ("file".equalsIgnoreCase(uri.getScheme())) {
		return uri.getPath();
		}
		return null;
	}
	public static boolean isExternalStorageDocument(Uri uri) 
	{
		return "com.android.externalstorage.documents".equals(uri.getAuthority());
	}
	public static boolean isDownloadsDocument(Uri uri) 
	{
		return "com.android.providers.downloads.documents".equals(uri.getAuthority());
	}
	public static boolean isMediaDocument(Uri uri)
	{
		return "com.android.providers.media.documents".equals(uri.getAuthority());
	}
	/**
	 * Takes the smaller of the rounded height and width ratios, then raises it until the sampled
	 * image has at most twice the target pixel count. For 4000 by 3000 reduced to 612 by 459, both
	 * ratios round to 7, and 12,000,000 / 49 ≈ 244,898 ≤ 561,816, so 7 is returned.
	 */
	public  int calculateInSampleSize(BitmapFactory.Options options,int reqWidth,int reqHeight)
	{
		int inSampleSize = 1;
		int height = options.outHeight;
		int width = options.outWidth;
		    if(height>reqHeight||width>reqWidth)
		   {
		       final int heightRatio = Math.round((float)height/(float)reqHeight);
		       final int widthRatio = Math.round((float)width/(float)reqWidth);
		       inSampleSize = heightRatio<widthRatio?heightRatio:widthRatio;
		   }
		    final float totalPixels = width*height;
		    final float pixelsToWeight = 2*reqWidth*reqHeight;
		    while(!(totalPixels/(inSampleSize*inSampleSize)<=pixelsToWeight)) {inSampleSize++;}  
		    return inSampleSize;
	}

}

package com.mivorio.dev245803.app276390;

import android.content.ContentValues;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import java.io.BufferedInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;

import com.a.a.a.c;

/**
 * Called when an item element starts and ends: at the start it resets the entry, at the end it
 * fills in missing fields and stores the entry through the content resolver.
 */
final class ItemSaveHandler extends com.a.a.a.a {

	final EntryFieldExtractor extractor;
	
	ItemSaveHandler(EntryFieldExtractor extractor, c kind, String path,
			String... attributeNames) {
		super(kind, path, attributeNames);
		this.extractor = extractor;
	}

	@Override
	public final void a(boolean isStartTag, Object callContext) {
		FeedEntry currentEntry = (FeedEntry) callContext;
		
		if (isStartTag) {
			currentEntry.reset();
		} else {		
			// Nothing is stored unless the entry has been marked available.
			if ( currentEntry.available ) {
				final ContentValues values = new ContentValues();
				
				// An empty description or content falls back to the encoded body, so the summary
				// below has text to work with.
				if ((currentEntry.description == null || currentEntry.description.equals("")) 
						&& currentEntry.encoded != null && !currentEntry.encoded.equals("")) {
					currentEntry.description = currentEntry.encoded;
				}
				if ((currentEntry.content == null || currentEntry.content.equals(""))
						&& currentEntry.encoded != null && !currentEntry.encoded.equals(""))  {
					currentEntry.content = currentEntry.encoded;
				}
				// A pubDate equal to currentDate means the feed gave no date; the updated value is
				// used instead, and has_date is false when that is empty too.
				if ( currentEntry.pubDate.equals(currentEntry.currentDate) ) {
					if ( currentEntry.updated == null || currentEntry.updated.equals("")) {
						currentEntry.hasDate = false;
					} else {
						currentEntry.hasDate = true;
						currentEntry.pubDate = currentEntry.updated;
					}
				} else {
					currentEntry.hasDate = true;
				}

				if (currentEntry.storeThumbnails && (currentEntry.thumb == null || currentEntry.thumb.equals(""))){
					currentEntry.thumb = currentEntry.mediaLink;
				}

				// The extractThumb calls run left to right and stop at the first success, so
				// description is searched before content and encoded. The channel image is used
				// only when all three fail.
				if (currentEntry.storeThumbnails && (currentEntry.thumb == null || currentEntry.thumb.equals("")) && ! currentEntry.extractThumb(currentEntry.description) && ! currentEntry.extractThumb(currentEntry.content) && ! currentEntry.extractThumb(currentEntry.encoded)){
					currentEntry.thumb = currentEntry.channelImage;
				}
				
				values.put("title", currentEntry.title);
				values.put("link", currentEntry.link);
				values.put("media_link", currentEntry.mediaLink);
				values.put("description", currentEntry.description);
				values.put("content", currentEntry.content);
				values.put("channel_id", Long.valueOf(currentEntry.channelId));
				values.put("pubdate", currentEntry.pubDate);
				values.put("updated", currentEntry.updated);
				values.put("thumb", currentEntry.thumb);
				String summary = currentEntry.description;
				// The summary is the plain body text of the HTML, cut to 300 characters. For
				// example, a 450-character text keeps characters 0 to 299.
				if ( summary == null || summary.equals("") ) summary = currentEntry.content;
				Document doc = Jsoup.parse(summary);
				if (null == doc) {
					doc = Jsoup.parseBodyFragment(summary);
				}
				summary = (null != doc) ? doc.body().text() : summary;
				summary = (summary.length()>300) ? summary.substring(0,300) : summary;
				values.put("summary", summary);
				values.put("has_date", currentEntry.hasDate);
				
				
				Bitmap thumbnail = null;
				if ( currentEntry.storeThumbnails && currentEntry.thumb != null && !currentEntry.thumb.equals("")) {
					try {
						URL aURL = new URL(currentEntry.thumb);
						InputStream is = (InputStream) aURL.getContent();
						BufferedInputStream bis = new BufferedInputStream(is, 4096);
						// Create a bitmap options object
						BitmapFactory.Options options= new BitmapFactory.Options();
						// Set to just decode the image size
						options.inJustDecodeBounds = true;
						// Decode the stream into a bitmap and store the original's dimensions into the options object
						SkipFullyInputStream sfis = new SkipFullyInputStream(bis);
						BitmapFactory.decodeStream(sfis,null,options);
						
						// The first pass decodes only the bounds. A size of -1 means the decode
						// failed, and the options are set to null so the second decode uses the
						// defaults.
						if (options.outWidth != -1 && options.outHeight != -1) {
							// Check to see which value is closer to our needed size
										Boolean scaleByHeight = Math.abs(options.outHeight - 100) >= Math.abs(options.outWidth - 100);
										// If this is true, I will sample by the height, if false, then I will sample by the width
										// If our picture needs to be scaled
										if(options.outHeight * options.outWidth > 200*200) {
											// Calculate the log base 2 of the ratio of the actual size over the predefined size
											double sampleSizeD = scaleByHeight ? options.outHeight/100 : options.outWidth / 100;
											// Calculate the correct inSampleSize/scale value. This helps reduce memory use. It should be a power of 2
											sampleSizeD = Math.log(sampleSizeD)/Math.log(2);
											// A power-of-two sample size from integer division.
											// For example, a height of 750 gives 750/100 = 7, log2
											// of 7 is 2.8, the floor is 2, and the sample size is
											// 4.
											sampleSizeD = Math.floor(sampleSizeD);
											sampleSizeD = Math.pow(2, sampleSizeD);
											options.inSampleSize = (int) sampleSizeD;
										} // 200x200 = 40,000
							// Return this option to be used in the BitmapFactory
							options.inJustDecodeBounds = false;
					    } else {
							//if we got bad values back, return null options to do a default factory decode
							options = null;
					    }	
						bis.close();
						if ( is != null)
							is.close();
						
						
						// The stream from the bounds pass is used up and closed, so the URL is
						// fetched again for the real decode.
						aURL = new URL(currentEntry.thumb);
						is = (InputStream) aURL.getContent();
						bis = new BufferedInputStream(is, 4096);					
						sfis = new SkipFullyInputStream(bis);
						thumbnail = BitmapFactory.decodeStream(sfis, null, options);
						if (thumbnail == null) {
							// A thumb that cannot be decoded is stored as empty.
							values.put("thumb", "");
						}
						bis.close();
						if ( is != null)
							is.close();
					} catch (Exception e) {
						values.put("thumb", "");
					}
				}
				
				
				// The row is inserted first; the compressed thumbnail is then written to the
				// stream of the new row's URI.
				Uri entryUri = currentEntry.resolver.insert(EntryContract.entriesUri, values);
				try {
					if (thumbnail != null) {
						try (final OutputStream outs = currentEntry.resolver.openOutputStream(entryUri, "w")) {
							thumbnail.compress(Bitmap.CompressFormat.JPEG, 50, outs);
							outs.flush();
						}
					}
				} catch (Exception e) {
					// failures while storing the thumbnail are ignored
				}

			}
		}
	}	
}

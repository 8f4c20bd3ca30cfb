/*
 * Turns a VAST XML string into a VideoSelector in one pass of an XmlPullParser. Each nested method
 * consumes events until the end tag of the element it handles and returns with the parser on that
 * end tag, so the caller's loop resumes right after it. The top level keeps a VAST-level
 * Impression as fallbackUrl and adds one AdBlock per Ad. An Ad holds an InLine or a Wrapper, each
 * with Impression, AdId and Creatives, and a Wrapper also has a VASTAdTagURI. Creatives supply
 * Linear media files, tracking events and video clicks; several attributes and elements are read
 * only to move past them.
 */
package com.dorvero.android.ads.common.vast;

import com.dorvero.android.ads.common.vast2.ClickTracking;
import com.dorvero.android.ads.common.vast2.Companion;
import com.dorvero.android.ads.common.vast2.Creative;
import com.dorvero.android.ads.common.vast2.VastAdInfo;
import com.dorvero.android.ads.common.vast2.Linear;
import com.dorvero.android.ads.common.vast2.MediaFile;
import com.dorvero.android.ads.common.vast2.Tracking;
import com.dorvero.android.ads.common.vast2.AdBlock;
import com.dorvero.android.ads.common.vast2.VideoSelector;
import com.dorvero.android.ads.common.vast2.VideoClicks;
import com.dorvero.android.ads.common.vast2.VastMediaInfo;
import com.dorvero.android.ads.util.VastTags;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public final class VastParser {

	/**
	 * Rebuilt at the start of each parse call, so it refers only to the latest result; two parses
	 * running at once on one instance would share it.
	 */
	private VideoSelector response;
    @SuppressWarnings("unused")
	private static final String emptyValue = null;
    

	public VideoSelector parse(String source) {
		VideoSelector result = null;
		// createParser returns null when the factory fails; parse then skips the document and
		// returns a VideoSelector whose ads list is null, rather than null itself. An exception
		// thrown while parsing leaves result null instead.
		XmlPullParser parser = createParser(source);
		try {
			response = new VideoSelector();
			if (parser != null) {
				
				VAST: {
					// nextTag moves to the first start tag. If that root is not VAST, ads stays
					// null and the empty VideoSelector is returned.
					parser.nextTag();
					
					if (VastTags.VAST.equalsIgnoreCase(parser.getName())) {
						
						// The version attribute is read but not stored.
						parser.getAttributeValue(null,VastTags.VERSION);
						
						response.ads = new ArrayList<AdBlock>();
						
						while(true) {
							
							// CHECK IF ALL VAST ELEMENTS HAVE BEEN PROCESSED
							if (parser.next() == XmlPullParser.END_TAG && VastTags.VAST.equalsIgnoreCase(parser.getName())) break VAST;
							
							if (parser.getEventType() == XmlPullParser.START_TAG) {
								
								String name = parser.getName();
								
								// Ad subtrees are consumed by parseAdSection, so an Impression
								// seen here sits outside any Ad; a later one overwrites an earlier
								// one.
								if (VastTags.IMPRESSION.equalsIgnoreCase(name)) {
									
									if (parser.getEventType() == XmlPullParser.START_TAG) response.fallbackUrl = readText(parser);
								}
								else if (VastTags.AD.equalsIgnoreCase(name)) {
									
									if (parser.getEventType() == XmlPullParser.START_TAG) {
										
										AdBlock adBlock = new AdBlock();
										
										parser.getAttributeValue(null,"id");
										
										parseAdSection(parser, adBlock);
										
										// Ads keep document order; VastAdManager reads only the
										// first.
										response.ads.add(adBlock);
									}
								}
							}
						}
					}
				}
			}
			result = response;
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return result;
	}
	
	
	private static XmlPullParser createParser(String source) {
		
		XmlPullParser result = null;
		
		try {
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			factory.setNamespaceAware(true);
			result = factory.newPullParser();
			result.setInput(new StringReader(source));
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		}
		
		return result;
	}
	
	/**
	 * Called with the parser on an Ad start tag, and loops until </Ad>. For text events getName is
	 * null, so none of the name checks match.
	 */
	private void parseAdSection(XmlPullParser parser, AdBlock adBlock) throws IOException, XmlPullParserException {
		
		AD_SECTION: {
			// CHECK IF ALL AD ELEMENTS HAVE BEEN PROCESSED
			while(true) {
				
				if (parser.next() == XmlPullParser.END_TAG && VastTags.AD.equalsIgnoreCase(parser.getName())) break AD_SECTION;
				
				String name = parser.getName();
				
				if (parser.getEventType() == XmlPullParser.START_TAG) {
					
					// The Ad-level Impression becomes adBlock.impression, the last fallback
					// VastAdManager uses.
					if (VastTags.IMPRESSION.equalsIgnoreCase(name) && parser.getEventType() == XmlPullParser.START_TAG) {
						adBlock.impression = readText(parser);
					}
					else if (parser.getEventType() == XmlPullParser.START_TAG && "id".equalsIgnoreCase(name)) {
						readText(parser);
					}
					else if (VastTags.IN_LINE.equalsIgnoreCase(name)) {
						
						// InLine is read in place, looping until </InLine>; AdSystem text is
						// skipped, while Impression and AdId are kept.
						VastAdInfo inLine = new VastAdInfo();
						
						inLine.creatives = new ArrayList<Creative>();
						
						INLINE: {
							// CHECK IF ALL INLINE ELEMENTS HAVE BEEN PROCESSED
							while(true) {
								
								if (parser.next() == XmlPullParser.END_TAG && VastTags.IN_LINE.equalsIgnoreCase(parser.getName())) break INLINE;
								
								String elementName = parser.getName();
								
								if (parser.getEventType() == XmlPullParser.START_TAG) {
									
									if (parser.getEventType() == XmlPullParser.START_TAG) {
										
										if ("AdSystem".equalsIgnoreCase(elementName)) {
											readText(parser);
										} else if (VastTags.IMPRESSION.equalsIgnoreCase(elementName)) {
											inLine.impression = readText(parser);
										} else if (VastTags.AD_ID.equalsIgnoreCase(elementName)) {
											inLine.adId = readText(parser);
										}
									}
			        	
									// Checked outside the chain above; parseCreatives starts on
									// this Creatives start tag and returns on its end tag.
									if (VastTags.CREATIVES.equalsIgnoreCase(elementName)) {
										parseCreatives(parser, inLine.creatives);
									}
								}
							}
						}
						
						adBlock.inLine = inLine;

					} else if (VastTags.WRAPPER.equalsIgnoreCase(name)) {
						adBlock.wrapper = parseWrapper(parser);
					}
				}
					
			}
		}
	}
	
	/**
	 * Reads a Wrapper: its VASTAdTagURI, Impression, AdId and creatives. VastAdManager fetches the
	 * adTagUri as the next VAST document.
	 */
	private VastMediaInfo parseWrapper(XmlPullParser parser) throws IOException, XmlPullParserException {
		
		VastMediaInfo wrapper = new VastMediaInfo();
		wrapper.creatives = new ArrayList<Creative>();
		
		WRAPPER: {
			// CHECK IF ALL WRAPPER ELEMENTS HAVE BEEN PROCESSED
			while(true) {
				
				if (parser.next() == XmlPullParser.END_TAG && VastTags.WRAPPER.equalsIgnoreCase(parser.getName())) break WRAPPER;
				
				String elementName = parser.getName();
				
				if (parser.getEventType() == XmlPullParser.START_TAG) {
					
					if (parser.getEventType() == XmlPullParser.START_TAG) {
						
						if (VastTags.VAST_AD_TAG_URI.equalsIgnoreCase(elementName)) {
							wrapper.adTagUri = readText(parser);
						} else if (VastTags.IMPRESSION.equalsIgnoreCase(elementName)) {
							wrapper.impression = readText(parser);
						} else if (VastTags.AD_ID.equalsIgnoreCase(elementName)) {
							wrapper.adId = readText(parser);
						}
					}
					
					if (VastTags.CREATIVES.equalsIgnoreCase(elementName)) {
						parseCreatives(parser, wrapper.creatives);
					}
				}
			}
		}
		
		return wrapper;
	}
	
	
	/**
	 * Unlike its siblings, this loop tests the current event first and advances at the bottom, so
	 * it starts on the Creatives start tag, which matches neither test and is stepped past. For
	 * example, two Creative children each run the inner loop to their </Creative> and are added,
	 * giving a list of two, and the loop then stops on </Creatives>. A Creative without a Linear
	 * keeps linear null.
	 */
	private void parseCreatives(XmlPullParser parser, List<Creative> creatives) throws IOException, XmlPullParserException {
		
		CREATIVES: {
			while(true) {
				
				if (VastTags.CREATIVES.equalsIgnoreCase(parser.getName()) && parser.getEventType() == XmlPullParser.END_TAG) break CREATIVES;
				
				if (VastTags.CREATIVE.equalsIgnoreCase(parser.getName()) && parser.getEventType() == XmlPullParser.START_TAG) {
					
					Creative creative = new Creative();
					
					creative.companions = new ArrayList<Companion>();
						
					CREATIVE: {
							
						// CHECK IF ALL CREATIVE ELEMENTS HAVE BEEN PROCESSED
						while(true) {
							
							if (parser.next() == XmlPullParser.END_TAG && VastTags.CREATIVE.equalsIgnoreCase(parser.getName())) break CREATIVE;

							String name = parser.getName();
							
							if (parser.getEventType() == XmlPullParser.START_TAG) {
								
								if (parser.getEventType() == XmlPullParser.START_TAG) {
									
									if ("id".equalsIgnoreCase(name)) {
										readText(parser);
									} else if ("sequence".equalsIgnoreCase(name)) {
										readText(parser);
									}
								}
								if ("Linear".equalsIgnoreCase(name)) {
									creative.linear = parseLinear(parser);
								}
								else if ("CompanionAds".equalsIgnoreCase(name)) {
									parseCompanionAds(parser, creative.companions);
								}
							}
						}
					}
					
					creatives.add(creative);
				}
				
				parser.next();
			}
		}
	}


	private Linear parseLinear(XmlPullParser parser) throws IOException, XmlPullParserException {
		
		Linear linear =  new Linear();
		
		linear.trackingEvents = new ArrayList<Tracking>();
		linear.mediaFiles = new ArrayList<MediaFile>();
		
		LINEAR: {
			// CHECK IF ALL LINEAR ELEMENTS HAVE BEEN PROCESSED
			while(true) {
				
				if (parser.next() == XmlPullParser.END_TAG && "Linear".equalsIgnoreCase(parser.getName())) break LINEAR;
				
				if (parser.getEventType() == XmlPullParser.START_TAG) {
					
					String name = parser.getName();
					
					// Duration text is read and dropped, which leaves the parser on its end tag.
					if (parser.getEventType() == XmlPullParser.START_TAG && "Duration".equalsIgnoreCase(name)) {
						
						readText(parser);
					}
					else if ("MediaFiles".equalsIgnoreCase(name)) {
						
						parseMediaFiles(parser,linear);
					}
					else if ("TrackingEvents".equalsIgnoreCase(name)) {
						parseTrackingEvents(parser,linear);
					}
					else if ("VideoClicks".equalsIgnoreCase(name)) {
						parseVideoClicks(parser,linear);
					}
				}
			}
		}
		
		return linear;
	}
	
	private void parseMediaFiles(XmlPullParser parser, Linear linear) throws IOException, XmlPullParserException {
		
		while(true) {

			// CHECK IF ALL MEDIA_FILE ELEMENTS HAVE BEEN PROCESSED
			if (parser.next() == XmlPullParser.END_TAG && "MediaFiles".equalsIgnoreCase(parser.getName())) break;
			
			if (parser.getEventType() == XmlPullParser.START_TAG) {
				// For each MediaFile, the inner loop's first pass reads type and bitrate from the
				// start tag and drops the other attributes. readText then takes the URL and leaves
				// the parser on </MediaFile>, so the break fires in that same pass.
				if (parser.getEventType() == XmlPullParser.START_TAG && "MediaFile".equalsIgnoreCase(parser.getName())) {
					MediaFile file = new MediaFile();

					// Added before it is filled; the list holds the same object, so the fields set
					// below still show up in it.
					linear.mediaFiles.add(file);
					
					MEDIA_FILE: {
						
						while(true) {
							
							String name = parser.getName();
							
							if (parser.getEventType() == XmlPullParser.START_TAG && "MediaFile".equalsIgnoreCase(name)) {
								
								parser.getAttributeValue(null,"width");
								parser.getAttributeValue(null,"height");
								file.type = parser.getAttributeValue(null,"type");
								parser.getAttributeValue(null,"delivery");
								file.bitrate = parser.getAttributeValue(null,"bitrate");
								parser.getAttributeValue(null,"scalable");

								parser.getAttributeValue(null,"maintainAspectRatio");
							}
							
							if (parser.getEventType() == XmlPullParser.START_TAG && "MediaFile".equalsIgnoreCase(parser.getName())) {
								file.url = readText(parser);
							}
							
							
							if (parser.getEventType() == XmlPullParser.END_TAG && "MediaFile".equalsIgnoreCase(parser.getName())) break MEDIA_FILE;
							
							parser.next();
						}
					}
				}
			}
		}
	}
	
	private void parseTrackingEvents(XmlPullParser parser, Linear linear) throws IOException, XmlPullParserException {
		
		while(true) {
			
			// CHECK IF ALL TRACKING ELEMENTS HAVE BEEN PROCESSED
			if (parser.next() == XmlPullParser.END_TAG && "TrackingEvents".equalsIgnoreCase(parser.getName())) break;
				
			// CHECK IF TRACKING EVENT EXISTS
			if (parser.getEventType() == XmlPullParser.START_TAG && "Tracking".equalsIgnoreCase(parser.getName())) {
				
				Tracking tracking = new Tracking();

				// event is null when the attribute is missing. Names are kept as written, and
				// getTrackingUrls in VastAdManager matches them case-sensitively.
				tracking.event = parser.getAttributeValue(null,"event");
				tracking.url = readText(parser);
	    		
				linear.trackingEvents.add(tracking);
			}
		}
	}
	

	private void parseCompanionAds(XmlPullParser parser, List<Companion> companions) throws IOException, XmlPullParserException {
		
		COMPANION_ADS: {
			
			while(true) {
				
				// CHECK IF ALL COMPANION ELEMENTS HAVE BEEN PROCESSED
				if (parser.next() == XmlPullParser.END_TAG && "CompanionAds".equalsIgnoreCase(parser.getName())) break COMPANION_ADS;
				
				// CHECK IF COMPANION EVENT EXISTS
				if (parser.getEventType() == XmlPullParser.START_TAG && "Companion".equalsIgnoreCase(parser.getName())) {
					
					if (parser.getEventType() == XmlPullParser.START_TAG) {
						
						// Each Companion adds an empty Companion object; its attributes and
						// content are dropped.
						companions.add(new Companion());
						
						if (parser.getEventType() == XmlPullParser.START_TAG && "Companion".equalsIgnoreCase(parser.getName())) {
							
							parser.getAttributeValue(null,"height");
							parser.getAttributeValue(null,"width");
							parser.getAttributeValue(null,"id");
							
							COMPANION: {
								
								while(true) {
									// Stops on </HTMLResource> or </Companion>, or right after
									// reading an HTMLResource. For example, a Companion with only
									// a StaticResource runs to </Companion>. One with an
									// HTMLResource stops early, and its remaining children are
									// passed over by the outer loop until </CompanionAds>.
									if (parser.next() == XmlPullParser.END_TAG && ("HTMLResource".equalsIgnoreCase(parser.getName()) ||
											"Companion".equalsIgnoreCase(parser.getName()))) break COMPANION;
									
									if (parser.getEventType() == XmlPullParser.START_TAG && "HTMLResource".equalsIgnoreCase(parser.getName())) {
										readText(parser);
										break COMPANION;
									}
								}
							}
						}
					}
				}
			}
		}
	}
	
	private void parseVideoClicks(XmlPullParser parser, Linear linear) throws IOException, XmlPullParserException {
		
		VideoClicks videoClicks = new VideoClicks();
		videoClicks.clickTrackings = new ArrayList<ClickTracking>();
		
		// Attached before the loop, so linear.videoClicks is non-null even when VideoClicks is
		// empty.
		linear.videoClicks = videoClicks;
	
		VIDEO_CLICKS: {
			
			while(true) {
				
				// CHECK IF ALL VIDEO CLICK ELEMENTS HAVE BEEN PROCESSED
				if (parser.next() == XmlPullParser.END_TAG && "VideoClicks".equalsIgnoreCase(parser.getName())) break VIDEO_CLICKS;
				
				if (parser.getEventType() == XmlPullParser.START_TAG && parser.getName().equalsIgnoreCase("ClickThrough")) {
					// A second ClickThrough overwrites the first; ClickTracking entries are all
					// appended in order.
					videoClicks.clickThrough = readText(parser);
				}
				else if (parser.getEventType() == XmlPullParser.START_TAG && parser.getName().equalsIgnoreCase("ClickTracking")) {
					videoClicks.clickTrackings.add(new ClickTracking(readText(parser)));
				}
			}
		}
	}
	
	// Reads the element text and leaves the parser on the element's end tag.
	private static String readText(XmlPullParser parser) throws IOException, XmlPullParserException {
		
	    // The text comes back untrimmed, so line breaks around a URL stay in it; nextText throws
	    // if the element holds child elements.
	    String result = parser.nextText();

	    if (parser.getEventType() != XmlPullParser.END_TAG) {
	        parser.nextTag();
	    }

	    return result;
	}
}

/*
 * Parses UTF-8 XML response streams from an input stream into model objects with XmlPullParser,
 * and expands placeholder markup in text. Each parser creates its result on START_DOCUMENT, fills
 * it on START_TAG, and returns on a matching END_TAG. Any parse or IO failure is printed and
 * yields null. Text fields pass through replaceContent, which substitutes stored preference
 * values. Some tags write process-wide statics (SystemManagerStatic.state,
 * AppConfig.ASR_SEND_DATA_TYPE) rather than the returned object.
 */
package com.alrobex.platform.util;

import android.util.Xml;

import com.alrobex.platform.SystemManagerStatic;
import com.alrobex.platform.data.initialize.InitializeInfo;
import com.alrobex.platform.data.voice.ButtonNode;
import com.alrobex.platform.data.voice.ButtonsGroupsNode;
import com.alrobex.platform.data.voice.CallCmd;
import com.alrobex.platform.data.voice.PluginNode;
import com.alrobex.platform.data.voice.WordAnswer;
import com.drarolor.framework.util.AppConfig;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class XmlUtils {

	/**
	 * Builds a WordAnswer from a response; the open call, plugin and buttons elements are held in
	 * locals until their end tag attaches them to the answer. Tag names match case-insensitively
	 * except the closing "Response", which must match exactly.
	 */
	public static WordAnswer parserWordAnswerXml(InputStream is) {
		WordAnswer wa = null;
		XmlPullParser xmlParser = Xml.newPullParser();
		ButtonsGroupsNode group = null;
		CallCmd cmd = null;
		PluginNode plugin = null;
		try {
			xmlParser.setInput(is, "UTF-8");
			int eventType = xmlParser.getEventType();

			// nextText() leaves the parser on the element's END_TAG and next() then moves past it,
			// so elements read that way never reach the END_TAG case; only call, plugin and
			// buttons, which are never read with nextText, are finished there.
			while (eventType != XmlPullParser.END_DOCUMENT) {
				switch (eventType) {
				case XmlPullParser.START_DOCUMENT:
					// The parser starts on START_DOCUMENT, so wa exists before any START_TAG
					// branch dereferences it.
					wa = new WordAnswer();
					break;
				case XmlPullParser.START_TAG:
					if ("type".equalsIgnoreCase(xmlParser.getName())) {
						wa.setType(Integer.parseInt(xmlParser.nextText()));
					} else if ("content".equalsIgnoreCase(xmlParser.getName())) {
						String tts = xmlParser.getAttributeValue(
								xmlParser.getNamespace(), "tts");
						if (tts != null && tts.length() > 0)
							wa.setTts(Boolean.parseBoolean(tts));
						wa.setContent(replaceContent(xmlParser.nextText()));
					} else if ("call".equalsIgnoreCase(xmlParser.getName())) {
						cmd = new CallCmd();
						cmd.setCallCmd(xmlParser.getAttributeValue(
								xmlParser.getNamespace(), "name").trim());
					} else if ("plugin".equalsIgnoreCase(xmlParser.getName())) {
						plugin = new PluginNode("");
						String id = xmlParser.getAttributeValue(
								xmlParser.getNamespace(), "id");
						if (id != null)
							plugin.setId(id);
						plugin.setCmd(xmlParser.getAttributeValue(
								xmlParser.getNamespace(), "name"));
					} else if ("arg".equalsIgnoreCase(xmlParser.getName())) {
						// An arg belongs to the open call if there is one, else to the open
						// plugin; call and plugin are nulled at their end tags, so an arg outside
						// both is dropped.
						if (cmd != null) {
							cmd.addArg(xmlParser.nextText());
						} else if (plugin != null) {
							plugin.addArg(xmlParser.nextText());
						}
					} else if ("buttons".equalsIgnoreCase(xmlParser.getName())) {
						group = new ButtonsGroupsNode();
						group.setId(xmlParser.getAttributeValue(
								xmlParser.getNamespace(), "id"));
						group.setButtonType(xmlParser.getAttributeValue(
								xmlParser.getNamespace(), "type"));
					} else if ("button".equalsIgnoreCase(xmlParser.getName())) {
						if (group != null) {
							String tts = xmlParser.getAttributeValue(
									xmlParser.getNamespace(), "tts");
							// Java evaluates arguments left to right, so all attributes are read
							// before nextText() moves the parser off the start tag.
							ButtonNode btn = new ButtonNode(xmlParser
									.getAttributeValue(xmlParser.getNamespace(),
											"action"), xmlParser
									.getAttributeValue(
											xmlParser.getNamespace(), "caption"),
									xmlParser.getAttributeValue(
											xmlParser.getNamespace(), "params"),
									xmlParser.nextText());
							if (tts != null && tts.length() > 0)
								btn.setTts(Boolean.parseBoolean(tts));
							group.addButton(btn);
						}
					} else if ("record".equalsIgnoreCase(xmlParser.getName())) {
						wa.setNextRecord(true);
						wa.setRecordParam(xmlParser.getAttributeValue(
								xmlParser.getNamespace(), "params"));
					} else if ("state".equalsIgnoreCase(xmlParser.getName())) {
						// Overwrites a shared static rather than a field of the answer.
						SystemManagerStatic.state = xmlParser.nextText();
					}
					break;
				case XmlPullParser.END_TAG:
					if ("buttons".equalsIgnoreCase(xmlParser.getName())) {
						if (wa != null && group != null) {
							wa.setButtons(group);
						}
					} else if ("call".equalsIgnoreCase(xmlParser.getName())) {
						if (wa != null && cmd != null) {
							wa.setCmd(cmd);
							cmd = null;
						}
					} else if ("plugin".equalsIgnoreCase(xmlParser.getName())) {
						if (wa != null && plugin != null) {
							wa.setPlugin(plugin);
							plugin = null;
						}
					} else if ("Response".equals(xmlParser.getName())) {
						if (wa != null) {
							return wa;
						}
					}
					break;
				}
				eventType = xmlParser.next();
			}
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				// Runs on every path, including the early return, so the caller's stream is always
				// closed here.
				is.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		// Only a closed Response element yields a result
		return null;
	}

	/**
	 * Builds an InitializeInfo from an initialization response, returning it only when the
	 * exact-case "Response" end tag is reached.
	 */
	public static InitializeInfo parserInitializeXml(InputStream is) {
		InitializeInfo ii = null;
		XmlPullParser xmlParser = Xml.newPullParser();
		try {
			xmlParser.setInput(is, "UTF-8");
			int eventType = xmlParser.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT) {
				switch (eventType) {
				case XmlPullParser.START_DOCUMENT:
					ii = new InitializeInfo();
					break;
				case XmlPullParser.START_TAG:
					if ("welcomeMessage".equalsIgnoreCase(xmlParser.getName())) {
						ii.setWelcomeMessage(replaceContent(xmlParser.nextText()));
					} else if ("serverAddr".equalsIgnoreCase(xmlParser
							.getName())) {
						ii.setServerList(xmlParser.nextText());
					} else if ("voiceKey".equalsIgnoreCase(xmlParser.getName())) {
						ii.setKeys(xmlParser.nextText());
					} else if ("ttsPackage".equalsIgnoreCase(xmlParser
							.getName())) {
						// The name attribute is read first, while the parser still sits on the
						// start tag; nextText() would move past it.
						ii.addTtsPackage(xmlParser.getAttributeValue(
								xmlParser.getNamespace(), "name"),
								xmlParser.nextText());
					} else if ("quality".equalsIgnoreCase(xmlParser.getName())) {
						String quality = xmlParser.nextText();
						// An empty quality element falls back to "7".
						if (quality != null && quality.length() > 0) {
							ii.setQuality(quality);
						} else {
							ii.setQuality("7");
						}
					} else if ("mode".equalsIgnoreCase(xmlParser.getName())) {
						String mode = xmlParser.nextText();
						// Only "nb" (8000) and "wb" (16000) change the global; any other value
						// leaves it as it was.
						if ("nb".equals(mode)) {
							AppConfig.ASR_SEND_DATA_TYPE = 8000;
						} else if ("wb".equals(mode)) {
							AppConfig.ASR_SEND_DATA_TYPE = 16000;
						}
					}
					break;
				case XmlPullParser.END_TAG:
					if ("Response".equals(xmlParser.getName())) {
						if (ii != null)
							return ii;
					}
					break;
				}
				eventType = xmlParser.next();
			}
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				is.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return null;
	}

	/**
	 * Returns the text of the first "success" element, or null when none exists or parsing fails;
	 * the finally block still closes the stream after the early return.
	 */
	public static String parsercheckiInviteCodeXml(InputStream is) {
		XmlPullParser xmlParser = Xml.newPullParser();
		try {
			xmlParser.setInput(is, "UTF-8");
			int eventType = xmlParser.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT) {
				switch (eventType) {
				case XmlPullParser.START_TAG:
					if ("success".equalsIgnoreCase(xmlParser.getName())) {
						return xmlParser.nextText();
					}
					break;
				}
				eventType = xmlParser.next();
			}
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				is.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return null;
	}

	/**
	 * Expands "$(name)" or "$(name:default)" with the preference string stored under name, and
	 * treats "<<...>>" as an optional segment that is emitted only if every variable inside it
	 * resolved to non-empty text. Example: "Hi $(user)<< from $(city)>>!" with user "Ann" and city
	 * empty gives "Hi Ann!". sourceText must not be null.
	 */
	public static String replaceContent(String sourceText) {
		String value = "";
		String varName = null;
		String varValue = null;
		for (int i = 0; i < sourceText.length(); i++) {
			char c = sourceText.charAt(i);
			if (c == '$' && i < sourceText.length() - 1
					&& sourceText.charAt(i + 1) == '(') {
				// Skips the "(" as well; a "$(" left unclosed at the end drops the collected name.
				varName = "";
				i++;
			} else if (c == ')') {
				if (varName != null) {
					String vn = varName;
					String defaultValue = "";
					int pos = varName.indexOf(":");
					// Splits at the first colon; a colon at position 0 is not a separator, so the
					// whole text is used as the key.
					if (pos > 0) {
						vn = varName.substring(0, pos);
						defaultValue = varName.substring(pos + 1);
					}
					String varSTV = SystemManagerStatic.getInstance()
							.getSharedPreferencesByKeyData(vn)
							.getString(vn, defaultValue);
					if (varSTV != null && varSTV.length() > 0) {
						if (varValue != null) {
							varValue += varSTV;
						} else {
							value += varSTV;
						}
					} else {
						if (varValue != null) {
							// Marks the optional segment as failed; later characters are appended
							// after the marker, so the segment stays flagged until ">>".
							varValue = "\0";
						}
					}
				} else {
					// A ")" with no open "$(" is kept as literal text.
					value += ")";
				}
				varName = null;
			} else if (c == '<' && i < sourceText.length() - 1
					&& sourceText.charAt(i + 1) == '<') {
				varValue = "";
				i++;
			} else if (c == '>' && i < sourceText.length() - 1
					&& sourceText.charAt(i + 1) == '>') {
				if (varValue != null) {
					// Empty segments and segments flagged by "\0" are discarded.
					if (varValue.length() > 0 && varValue.charAt(0) != '\0')
						value += varValue;
				}
				varValue = null;
				i++;
			} else {
				if (varName != null) {
					varName += c;
				} else {
					if (varValue != null) {
						varValue += c;
					} else {
						value += c;
					}
				}
			}
		}
		return value;
	}

	/**
	 * Collects each "s" element's name attribute and the text of its nested "city" elements into
	 * Country objects in document order. On any exception the message is printed and null
	 * returned, and the stream is not closed on that path.
	 */
	public static List<Country> ParserXML(InputStream inStream) {
		XmlPullParser xmlParser = Xml.newPullParser();
		try {
			xmlParser.setInput(inStream, "UTF-8");
			int eventType = xmlParser.getEventType();
			Country currCountry = null;
			List<Country> list_Country = null;
			List<String> city = null;
			while (eventType != XmlPullParser.END_DOCUMENT) {
				switch (eventType) {
				case XmlPullParser.START_DOCUMENT:
					list_Country = new ArrayList<Country>();
					break;
				case XmlPullParser.START_TAG:
					String name = xmlParser.getName();
					// The city list is created lazily on any start tag and reset at each closing
					// "s", so each Country gets its own list.
					if (city == null) {
						city = new ArrayList<String>();
					}
					if (name.equalsIgnoreCase("s")) {
						currCountry = new Country();
						currCountry.setName(xmlParser.getAttributeValue(null,
								"name"));
					} else if (currCountry != null) {

						if (name.equalsIgnoreCase("city")) {
							city.add(xmlParser.nextText());
						}

					}
					break;
				case XmlPullParser.END_TAG:
					if (xmlParser.getName().equalsIgnoreCase("s")
							&& currCountry != null) {
						currCountry.setCity(city);
						list_Country.add(currCountry);
						currCountry = null;
						city = null;
					}
					break;
				}

				eventType = xmlParser.next();
			}
			inStream.close();
			return list_Country;
		} catch (Exception e) {
			System.out.println(e.getMessage());
		}
		return null;
	}
}

/*
 * Reads exported cards from XML with a SAX handler. parse feeds the stream to the reader with this
 * object as the content handler. startElement raises the flag for a known child element inside a
 * Card, and characters writes the collected text into the matching field of the card being built.
 * endElement lowers that flag and, when a Card closes, appends the finished card to the list.
 * Elements are matched by trimmed local name, ignoring case. The flags and the text buffer are
 * instance state, so one parser instance handles one stream at a time.
 */
package com.lanvetra.android.ccapp;

import android.text.TextUtils;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

class CardXmlParser extends DefaultHandler {

	final ImportExportActivity activity;

	/**
	 * Filled by endElement as each Card closes. parse replaces it with a new list, so each call
	 * returns only that stream's cards.
	 */
	private List cards;
	private CardEntry currentCard;

	/**
	 * True between a Card's start and end tags. Child flags are raised only while it is set, so
	 * matching child tags outside a Card are ignored.
	 */
	private boolean inCard;
	private boolean inDefaultPrefix;
	private boolean inDefaultPrefixRpl;
	private boolean inPhoneDelay;
	private boolean inPinDelay;
	private boolean inEndChar;
	private boolean inCardName;
	private boolean inPhoneNumber;
	private boolean inPin;
	private boolean inPinless;
	private boolean inTalkTime;
	private boolean inUsageCounter;
	private boolean inUsageMinutes;
	private boolean inId;

	/**
	 * Text of the open element so far; the parser may hand it to characters() in several pieces.
	 */
	private final StringBuilder text = new StringBuilder();

	CardXmlParser(ImportExportActivity activity) {
		this.activity = activity;
	}

	public List parse(InputStream in) {

		this.cards = new ArrayList();

		SAXParserFactory spf = SAXParserFactory.newInstance();
		// Namespace awareness makes the reader fill localName, which every handler matches on;
		// with an empty localName, the handlers return early and nothing is read.
		spf.setNamespaceAware(true);
		SAXParser sp;
		try {
			sp = spf.newSAXParser();

			XMLReader xr = sp.getXMLReader();
			// do not resolve external entities of the imported file
			try {
				xr.setFeature("http://xml.org/sax/features/external-general-entities", false);
				xr.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			} catch (SAXException e) {
				// the parser does not support these features
			}
			xr.setContentHandler(this);
			xr.parse(new InputSource(in));

		} catch (IOException e) {
			CardUtils.logError(ImportExportActivity.TAG, e.toString());
		} catch (SAXException e) {
			CardUtils.logError(ImportExportActivity.TAG, e.toString());
		} catch (ParserConfigurationException e) {
            CardUtils.logError(ImportExportActivity.TAG, e.toString());
		}
		// On an I/O or parse error, the cards completed before the error are still returned. For
		// example, a file cut off inside its third Card yields the first two.
		return cards;
	}

	@Override
	public void characters(char[] ch, int start, int length) {
		int parsedValue = 0;
		int numberValue = 0;
		// ch is the parser's shared buffer; only the range from start to start + length belongs to
		// this callback. Each piece is added to the text so far, and the field is set again.
		text.append(ch, start, length);
		String value = text.toString();
		// Text outside a Card, or inside an element with no raised flag, is collected but never
		// stored.
		if (inCard) {

			if (inDefaultPrefix) {
				currentCard.setDefaultPrefix(value);
			} else if (inDefaultPrefixRpl) {
				currentCard.setPrefixReplacement(value);
			} else if (inPhoneDelay) {

				// Unparsable delays fall back to 1, so "2s" sets 1, while "3" sets 3.
				try {
					parsedValue = Integer.parseInt(value);
				} catch (Exception exception) {
					parsedValue = 1;
				}
				currentCard.setPhoneNumberDelay(parsedValue);
			} else if (inPinDelay) {

				try {
					parsedValue = Integer.parseInt(value);
				} catch (Exception exception) {
					parsedValue = 1;
				}
				currentCard.setPinNumberDelay(parsedValue);
			} else if (inEndChar) {
				currentCard.setEndChar(value);
			} else if (inCardName) {
				currentCard.setName(value);
			} else if (inPhoneNumber) {
				currentCard.setNumber(value);
			} else if (inPin) {
				currentCard.setPin(value);
			} else if (inPinless) {
				// Any parsable non-zero number means pinless; "0" and unparsable text such as
				// "yes" both give false.
				boolean isPinless = true;
				try {
					parsedValue = Integer.parseInt(value);
					isPinless = (parsedValue != 0);
				} catch (Exception exception) {
					isPinless = false;
				}

				currentCard.setPinless(isPinless);
			}

			else if (inTalkTime) {
				// numberValue starts at 0 on each call, so unparsable text stores 0.
				try {
					numberValue = Integer.parseInt(value);
				} catch (Exception exception) {

				}
				currentCard.setTalkTime(numberValue);
			} else if (inUsageCounter) {
				try {
					numberValue = Integer.parseInt(value);
				} catch (Exception exception) {

				}
				currentCard.setUsageCounter(numberValue);
			} else if (inUsageMinutes) {
				try {
					numberValue = Integer.parseInt(value);
				} catch (Exception exception) {

				}
				currentCard.setUsageMinutes(numberValue);
			}

			else if (inId) {
				// An id that does not parse as a long is stored as 0.
				long id = 0L;
				try {
					id = Long.parseLong(value);
				} catch (Exception exception) {

				}

				currentCard.setId(id);

			}

		}

	}

	@Override
	public void endElement(String uri, String localName, String qName) {
		// Unnamed elements are skipped. Names are trimmed and compared without case, so
		// </CARD_PIN_> also closes card_pin_.
		if (!TextUtils.isEmpty(localName)) {
			localName = localName.trim();
		} else {
			return;
		}
		if (inCard) {

			if (localName.equalsIgnoreCase("card_default_prefix")) {
				inDefaultPrefix = false;
			} else if (localName.equalsIgnoreCase("card_default_prefix_rpl")) {
				inDefaultPrefixRpl = false;
			} else if (localName.equalsIgnoreCase("phone_number_delay")) {
				inPhoneDelay = false;
			} else if (localName.equalsIgnoreCase("pin_number_delay")) {
				inPinDelay = false;
			} else if (localName.equalsIgnoreCase("card_end_char")) {
				inEndChar = false;
			} else if (localName.equalsIgnoreCase("card_")) {
				inCardName = false;
			} else if (localName.equalsIgnoreCase("card__ph_num_")) {
				inPhoneNumber = false;
			} else if (localName.equalsIgnoreCase("card_pin_")) {
				inPin = false;
			} else if (localName.equalsIgnoreCase("card_pinless")) {
				inPinless = false;
			} else if (localName.equalsIgnoreCase("card_talk_time")) {
				inTalkTime = false;
			} else if (localName.equalsIgnoreCase("card_usage_counter")) {
				inUsageCounter = false;
			} else if (localName.equalsIgnoreCase("card_usage_minues")) {
				inUsageMinutes = false;
			} else if (localName.equalsIgnoreCase("_id")) {
				inId = false;
			} else if (localName.equalsIgnoreCase("Card")) {

				// Only the closing Card tag adds the card, so a Card still open at the end of the
				// stream is dropped.
				inCard = false;
				cards.add(currentCard);

			}

		}

	}

	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) {
		// Clearing the buffer here starts each element's text fresh, so text from a previous
		// element, or whitespace between tags, never reaches the next field.
		text.setLength(0);
		if (!TextUtils.isEmpty(localName)) {
			localName = localName.trim();
		} else {
			return;
		}

		if (inCard) {
			if (localName.equalsIgnoreCase("card_default_prefix")) {
				inDefaultPrefix = true;
			} else if (localName.equalsIgnoreCase("card_default_prefix_rpl")) {
				inDefaultPrefixRpl = true;
			} else if (localName.equalsIgnoreCase("phone_number_delay")) {
				inPhoneDelay = true;
			} else if (localName.equalsIgnoreCase("pin_number_delay")) {
				inPinDelay = true;
			} else if (localName.equalsIgnoreCase("card_end_char")) {
				inEndChar = true;
			} else if (localName.equalsIgnoreCase("card_")) {
				inCardName = true;
			} else if (localName.equalsIgnoreCase("card__ph_num_")) {
				inPhoneNumber = true;
			} else if (localName.equalsIgnoreCase("card_pin_")) {
				inPin = true;
			} else if (localName.equalsIgnoreCase("card_pinless")) {
				inPinless = true;
			} else if (localName.equalsIgnoreCase("card_talk_time")) {
				inTalkTime = true;
			} else if (localName.equalsIgnoreCase("card_usage_counter")) {
				inUsageCounter = true;
			} else if (localName.equalsIgnoreCase("card_usage_minues")) {
				inUsageMinutes = true;
			} else if (localName.equalsIgnoreCase("_id")) {
				inId = true;
			}

		}

		else {
			if (localName.equalsIgnoreCase("Card")) {
				inCard = true;
				// A Card start begins a fresh CardEntry, whose fields keep CardEntry's defaults
				// until matching children set them.
				currentCard = new CardEntry();

			}
		}

	}

}

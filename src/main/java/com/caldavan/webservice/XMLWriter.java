/*
 * Converts lists of daily summaries to XML text and back, and appends text to a file.
 * writeDailySummaryToXML emits one <daily_summaries> fragment per summary and joins them.
 * ConvertXMLToDaily accepts that joined text by stripping every <daily_summaries> tag and wrapping
 * the rest in a single root before pull-parsing it. The two methods share tag names, but eight
 * tags that are always written as 0 are never read back. WriteXMLtoFile works on its own and
 * appends a string and a line break to a path.
 */
package com.caldavan.webservice;

import android.util.Xml;

import com.caldavan.bluetooth.data.WLG_Daily_summary;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;
import org.xmlpull.v1.XmlSerializer;

public class XMLWriter {

    /**
     * Builds the result in list order, so an empty list gives an empty string; a null list fails
     * at the loop, outside the try. Values become text through string concatenation, so a null
     * created_at is written as the text null.
     */
    public static String writeDailySummaryToXML(ArrayList<WLG_Daily_summary> daily_summaries) throws Exception {

        // Each summary is serialized as its own <daily_summaries> document and the results are concatenated
        String xmlInput = "";

        for (WLG_Daily_summary dailyInput : daily_summaries) {

            try {
                // A fresh serializer and StringWriter for each summary keep the fragments apart.
                // startDocument is never called, so no XML declaration is written and the
                // fragments can be spliced together later.
                XmlSerializer serializer = Xml.newSerializer();
                StringWriter writer = new StringWriter();
                serializer.setOutput(writer);

                // The wrapper is repeated in every fragment, which is why ConvertXMLToDaily
                // removes it by plain text replacement.
                serializer.startTag("", "daily_summaries");

                //daily_summary
                serializer.startTag("", "daily_summary");
                serializer.startTag("", "heartrate_resting");
                serializer.text(dailyInput.heartrate_resting + "");
                serializer.endTag("", "heartrate_resting");

                serializer.startTag("", "heartrate_max");
                serializer.text(dailyInput.heartrate_max + "");
                serializer.endTag("", "heartrate_max");

                serializer.startTag("", "heartrate_min");
                serializer.text(dailyInput.heartrate_min + "");
                serializer.endTag("", "heartrate_min");

                serializer.startTag("", "heartrate_avg");
                serializer.text(dailyInput.heartrate_avg + "");
                serializer.endTag("", "heartrate_avg");

                // The six zone durations and the two velocity tags are fixed at 0 rather than
                // taken from the summary, and the reader has no branch for them.
                serializer.startTag("", "heartrate_rest_zone_duration");
                serializer.text("0");
                serializer.endTag("", "heartrate_rest_zone_duration");

                serializer.startTag("", "heartrate_light_zone_duration");
                serializer.text("0");
                serializer.endTag("", "heartrate_light_zone_duration");

                serializer.startTag("", "heartrate_fatburn_zone_duration");
                serializer.text("0");
                serializer.endTag("", "heartrate_fatburn_zone_duration");

                serializer.startTag("", "heartrate_cardio_zone_duration");
                serializer.text("0");
                serializer.endTag("", "heartrate_cardio_zone_duration");

                serializer.startTag("", "heartrate_extream_zone_duration");
                serializer.text("0");
                serializer.endTag("", "heartrate_extream_zone_duration");

                serializer.startTag("", "heartrate_maximum_zone_duration");
                serializer.text("0");
                serializer.endTag("", "heartrate_maximum_zone_duration");

                serializer.startTag("", "velocity_metre_per_sec_max");
                serializer.text("0");
                serializer.endTag("", "velocity_metre_per_sec_max");

                serializer.startTag("", "velocity_metre_per_sec_avg");
                serializer.text("0");
                serializer.endTag("", "velocity_metre_per_sec_avg");

                serializer.startTag("", "active_time");
                serializer.text(dailyInput.active_time + "");
                serializer.endTag("", "active_time");

                // From here on, tag names differ from field names: percentile is written as
                // fitness_percentile, daily_step as steps, daily_distance as distance and
                // daily_calories as calories, and ConvertXMLToDaily maps them back the same way.
                serializer.startTag("", "fitness_percentile");
                serializer.text(dailyInput.percentile + "");
                serializer.endTag("", "fitness_percentile");

                serializer.startTag("", "fitness_age");
                serializer.text(dailyInput.fitness_age + "");
                serializer.endTag("", "fitness_age");

                serializer.startTag("", "exercise_score");
                serializer.text(dailyInput.exercise_score + "");
                serializer.endTag("", "exercise_score");

                serializer.startTag("", "steps");
                serializer.text(dailyInput.daily_step + "");
                serializer.endTag("", "steps");

                serializer.startTag("", "distance");
                serializer.text(dailyInput.daily_distance + "");
                serializer.endTag("", "distance");

                serializer.startTag("", "calories");
                serializer.text(dailyInput.daily_calories + "");
                serializer.endTag("", "calories");

                serializer.startTag("", "idle_time");
                serializer.text(dailyInput.idle_time + "");
                serializer.endTag("", "idle_time");

                // The duration_*_hr fields go out under *_time_sec tags and are read back into the
                // same fields, so any renaming must change both methods together.
                serializer.startTag("", "light_time_sec");
                serializer.text(dailyInput.duration_light_hr + "");
                serializer.endTag("", "light_time_sec");

                serializer.startTag("", "moderate_time_sec");
                serializer.text(dailyInput.duration_moderate_hr + "");
                serializer.endTag("", "moderate_time_sec");

                serializer.startTag("", "vigorous_time_sec");
                serializer.text(dailyInput.duration_vigorous_hr + "");
                serializer.endTag("", "vigorous_time_sec");

                serializer.startTag("", "watch_created_at");
                serializer.text(dailyInput.created_at + "");
                serializer.endTag("", "watch_created_at");

                serializer.endTag("", "daily_summary");


                // endDocument closes any open tags and flushes the serializer, so the StringWriter
                // holds the whole fragment before it is read.
                serializer.endTag("", "daily_summaries");
                serializer.endDocument();

                // Text is appended only after the fragment is complete. A summary that throws
                // midway adds nothing, and no whitespace is written between tags.
                xmlInput += writer.toString();
            }
            catch (Exception e)
            {
                // Leaves the text built so far unchanged; the loop goes on with the next summary
                // and the failure is not reported.
                xmlInput = "" + xmlInput;
            }
        }
        return xmlInput;
    }


    /**
     * Appends the message and a platform line separator to pathFile. Every IOException is printed
     * and swallowed, so callers get no sign of failure.
     */
    public static void WriteXMLtoFile(String message,String pathFile)
    {

        File log=new File(pathFile);
        if (!log.exists()) {
            try {
                // If creation fails, the error is only printed and the append below is still
                // tried.
                log.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        try {
            //true to append to the file
            BufferedWriter buf = new BufferedWriter(new FileWriter(log, true));
            buf.append(message);
            buf.newLine();
            buf.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the summaries in document order. An empty string gives an empty list. A null input
     * or any parse or number error gives null, and no partial list is ever returned.
     */
    public static ArrayList<WLG_Daily_summary> ConvertXMLToDaily(String xmlData)
    {
        // The parser reports START_DOCUMENT first, so the list exists before any summary is added.
        ArrayList<WLG_Daily_summary> listDaily = null;
        try{
            // Merge concatenated documents into a single <daily_summaries> root
            String finalStr = xmlData.replace("<daily_summaries>","").replace("</daily_summaries>","");
            // Example: fragments A and B, each wrapped in <daily_summaries>, become
            // <daily_summaries>AB</daily_summaries>, one well-formed document with two
            // daily_summary children.
            String lastXMLArray = "<daily_summaries>"+finalStr+"</daily_summaries>";
            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            factory.setNamespaceAware(true);
            XmlPullParser xpp = factory.newPullParser();

            xpp.setInput( new StringReader ( lastXMLArray ) );
            int eventType = xpp.getEventType();

            WLG_Daily_summary daily = null;
            String tagName = "";
            while (eventType != XmlPullParser.END_DOCUMENT)
            {
                if(eventType == XmlPullParser.START_DOCUMENT) {
                    listDaily = new ArrayList<>();
                }
                else if(eventType == XmlPullParser.START_TAG) {
                    // tagName records the most recent open tag, so the next TEXT event knows which
                    // field it fills.
                    tagName = xpp.getName();
                    if(tagName.equals("daily_summary")) {
                        // One new object per daily_summary start. Fields whose tags are missing or
                        // empty produce no TEXT event and keep their default values.
                        daily = new WLG_Daily_summary();
                    }
                }
                else if(eventType == XmlPullParser.END_TAG) {
                    if(xpp.getName().equals("daily_summary")){
                        if(daily != null) {
                            // A summary is added only when its element closes. An unterminated
                            // summary makes the parser throw, and the method then returns null.
                            listDaily.add(daily);
                        }
                    }

                    // tagName is cleared on every end tag, so text between elements is never taken
                    // as a field value.
                    tagName = "";
                }
                else if(eventType == XmlPullParser.TEXT) {
                    // Unmatched tags, including the zone and velocity tags, fall through every
                    // branch and are ignored. Text that comes before any daily_summary start
                    // leaves daily null, and the resulting exception ends in a null result.
                    if(tagName.equals("heartrate_resting"))
                    {
                        // Integer.parseInt rejects decimal text such as 72.0. Its
                        // NumberFormatException is caught below and throws away every summary
                        // parsed so far.
                        daily.heartrate_resting = Integer.parseInt(xpp.getText());
                    }
                    else if(tagName.equals("heartrate_max"))
                    {
                        daily.heartrate_max = Integer.parseInt(xpp.getText());
                    }
                    else if(tagName.equals("heartrate_min"))
                    {
                        daily.heartrate_min = Integer.parseInt(xpp.getText());
                    }
                    else if(tagName.equals("heartrate_avg"))
                    {
                        daily.heartrate_avg = Integer.parseInt(xpp.getText());
                    }
                    else if(tagName.equals("active_time"))
                    {
                        // Float.parseFloat also accepts integer text, so 3 becomes 3.0.
                        daily.active_time = Float.parseFloat(xpp.getText());
                    }
                    else if(tagName.equals("fitness_percentile"))
                    {
                        daily.percentile = Integer.parseInt(xpp.getText());
                    }
                    else if(tagName.equals("fitness_age"))
                    {
                        daily.fitness_age = Integer.parseInt(xpp.getText());
                    }
                    else if(tagName.equals("exercise_score"))
                    {
                        daily.exercise_score = Float.parseFloat(xpp.getText());
                    }
                    else if(tagName.equals("steps"))
                    {
                        daily.daily_step = Integer.parseInt(xpp.getText());
                    }
                    else if(tagName.equals("distance"))
                    {
                        daily.daily_distance = Float.parseFloat(xpp.getText());
                    }
                    else if(tagName.equals("calories"))
                    {
                        daily.daily_calories = Float.parseFloat(xpp.getText());
                    }
                    else if(tagName.equals("idle_time"))
                    {
                        daily.idle_time = Float.parseFloat(xpp.getText());
                    }
                    else if(tagName.equals("light_time_sec"))
                    {
                        daily.duration_light_hr = Integer.parseInt(xpp.getText());
                    }
                    else if(tagName.equals("moderate_time_sec"))
                    {
                        daily.duration_moderate_hr = Integer.parseInt(xpp.getText());
                    }
                    else if(tagName.equals("vigorous_time_sec"))
                    {
                        daily.duration_vigorous_hr = Integer.parseInt(xpp.getText());
                    }
                    else if(tagName.equals("watch_created_at"))
                    {
                        // The timestamp is stored as raw text, with no parsing.
                        daily.created_at = xpp.getText();
                    }

                }
                // A malformed document throws here, and the method ends in the catch blocks.
                eventType = xpp.next();
            }
        }
        catch (XmlPullParserException ex) {
            // All three handlers do the same thing: print the trace and set the list to null.
            ex.printStackTrace();
            listDaily = null;
        }catch (IOException ex) {
            ex.printStackTrace();
            listDaily = null;
        }catch (Exception ex)
        {
            ex.printStackTrace();
            listDaily = null;
        }
        return listDaily;
    }

}

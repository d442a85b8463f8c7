/*
 * Supplies a catalog of one poster template and the layout text behind it. getTitles, getSubtitles
 * and getIconIds each return a fresh one-entry list built from string and drawable resources, and
 * resolveTemplate maps that title back to a layout string. The layout is plain text made of
 * bracketed key lines: a page header, then blocks for text, a line, ellipses, rectangles and
 * pictures, each with a position and a visibility flag.
 */
package app.label;

import android.content.Context;

import java.util.ArrayList;

import res.Drawables;
import res.StringIds;

/**
 * Instances keep no fields, so any instance gives the same results. Each call rereads resources
 * through the Context it is given, so results follow that Context's current language and
 * configuration.
 */
public class PosterTemplates
{
    /**
     * Builds a new list on each call, so callers may change it freely. Its only entry is the title
     * string that resolveTemplate recognises, so handing that element back unchanged selects the
     * built-in layout.
     */
    public ArrayList <String> getTitles(Context context)
    {
        ArrayList <String> templates = new ArrayList<String>();
        // With one template, this list, the subtitle list and the icon list each hold exactly one
        // entry, so index 0 lines up across all three.
        templates.add(context.getString(StringIds.templateTitle));

        return templates;
    }

    /**
     * Follows the same pattern as getTitles, but for the subtitle resource; resolveTemplate
     * matches on the title alone and never reads the subtitle.
     */
    public ArrayList <String> getSubtitles(Context context)
    {
        ArrayList <String> subtitles = new ArrayList<String>();
        subtitles.add(context.getString(StringIds.templateSubtitle));

        return subtitles;
    }

    /**
     * Needs no Context because it returns the drawable resource identifier itself, autoboxed into
     * an Integer, rather than a loaded image.
     */
    public ArrayList <Integer> getIconIds()
    {
        ArrayList <Integer> icons = new ArrayList<Integer>();
        icons.add(Drawables.templateIcon);

        return icons;
    }

    // Returns the built-in layout definition for a known template title, otherwise the fallback text.
    public String resolveTemplate(Context context , String templateTitle)
    {
        // The fallback is read first and overwritten only on a match, so an unrecognised title
        // returns that text and never null. The match uses the title as read through this Context
        // at call time, so a title fetched earlier under another locale or configuration also gets
        // the fallback.
        String template = context.getString(StringIds.fallbackText);
        // String.equals is case-sensitive, and a null templateTitle throws NullPointerException
        // here. The layout below has four numbered rows with one spacing: texts 1 to 4 sit at POSY
        // 103.615, 151.043, 198.863 and 246.493, gaps of about 47.43, 47.82 and 47.63. The four
        // ellipses and four rectangles step down by the same gaps. In increasing POSY, the
        // pictures mask, wash_hands, temperature and distance line up with the labels Wear Mask,
        // Clean Your Hands, Temperature Check and Keep Safe Distance.
        if(templateTitle.equals(context.getString(StringIds.templateTitle)))
        {
            // The expression starts with a String literal, so every + is string concatenation and
            // each '\n' char is appended as a character, not added as a number. A lone '\n' after
            // a line's own '\n' gives the blank line between blocks. The header runs from
            // SET-__START to SET-___STOP and sets, among other keys, the name, width 210, height
            // 297 and colour #FFFFFF. Each element block opens with a _START line and closes with
            // a __STOP line. Text blocks write TEXT-START and TEXT-STOP after the equals sign,
            // while the other blocks repeat their own marker.
            template =  "[[SET-__START]]"+'\n'+
                        "[[SET-___NAME]]CovidPrevention"+'\n'+
                        "[[SET-__WIDTH]]210"+'\n'+
                        "[[SET-_HEIGHT]]297"+'\n'+
                        "[[SET-___COLS]]1"+'\n'+
                        "[[SET-__MEDIA]]-"+'\n'+
                        "[[SET-ROTATIO]]0"+'\n'+
                        "[[SET-__FILES]]1"+'\n'+
                        "[[SET-__UPDAT]]Yes"+'\n'+
                        "[[SET-__COLOR]]#FFFFFF"+'\n'+
                        "[[SET-___STOP]]"+'\n'+
                        "[[TEX-_START]]=[[TEXT-START]]"+'\n'+
                        "[[TEX-___IID]]Text211201153521"+'\n'+
                        "[[TEX-___PID]]Text211201153521"+'\n'+
                        "[[TEX-__NAME]]Text211201153521"+'\n'+
                        "[[TEX-_VTYPE]]Direct Value"+'\n'+
                        "[[TEX-_KTYPE]]-"+'\n'+
                        "[[TEX-_TDATA]]PREVENTION OF"+'\n'+
                        "[[TEX-ROTATE]]0"+'\n'+
                        "[[TEX-__POSX]]58.519285714285715"+'\n'+
                        "[[TEX-__POSY]]32.41857142857142"+'\n'+
                        "[[TEX-FFAMIL]]Android Serif"+'\n'+
                        "[[TEX-_FTYPE]]Regular"+'\n'+
                        "[[TEX-HEIGHT]]15.14"+'\n'+
                        "[[TEX-FWIDTH]]5.26"+'\n'+
                        "[[TEX-VISIBL]]Yes"+'\n'+
                        "[[TEX-ASCALE]]Yes"+'\n'+
                        "[[TEX-STATUS]]SAVED"+'\n'+
                        "[[TEX-_COLOR]]#000000"+'\n'+
                        "[[TEX-__STOP]]=[[TEXT-STOP]]"+'\n'+
                        '\n'+
                        "[[TEX-_START]]=[[TEXT-START]]"+'\n'+
                        "[[TEX-___IID]]TEXT2112011536390"+'\n'+
                        "[[TEX-___PID]]TEXT2112011536390"+'\n'+
                        "[[TEX-__NAME]]TEXT2112011536390"+'\n'+
                        "[[TEX-_VTYPE]]Direct Value"+'\n'+
                        "[[TEX-_KTYPE]]-"+'\n'+
                        "[[TEX-_TDATA]]COVID-19"+'\n'+
                        "[[TEX-ROTATE]]0"+'\n'+
                        "[[TEX-__POSX]]55.46"+'\n'+
                        "[[TEX-__POSY]]63.06"+'\n'+
                        "[[TEX-FFAMIL]]Android Serif"+'\n'+
                        "[[TEX-_FTYPE]]Regular"+'\n'+
                        "[[TEX-HEIGHT]]23.0"+'\n'+
                        "[[TEX-FWIDTH]]9.35"+'\n'+
                        "[[TEX-VISIBL]]Yes"+'\n'+
                        "[[TEX-ASCALE]]Yes"+'\n'+
                        "[[TEX-STATUS]]SAVED"+'\n'+
                        "[[TEX-_COLOR]]#1514B8"+'\n'+
                        "[[TEX-__STOP]]=[[TEXT-STOP]]"+'\n'+
                        '\n'+
                        "[[TEX-_START]]=[[TEXT-START]]"+'\n'+
                        "[[TEX-___IID]]TEXT2112090838440"+'\n'+
                        "[[TEX-___PID]]TEXT2112090838440"+'\n'+
                        "[[TEX-__NAME]]TEXT2112090838440"+'\n'+
                        "[[TEX-_VTYPE]]Direct Value"+'\n'+
                        "[[TEX-_KTYPE]]-"+'\n'+
                        "[[TEX-_TDATA]]1"+'\n'+
                        "[[TEX-ROTATE]]0"+'\n'+
                        "[[TEX-__POSX]]31.104285714285698"+'\n'+
                        "[[TEX-__POSY]]103.61500000000004"+'\n'+
                        "[[TEX-FFAMIL]]Android Serif"+'\n'+
                        "[[TEX-_FTYPE]]Regular"+'\n'+
                        "[[TEX-HEIGHT]]15.14"+'\n'+
                        "[[TEX-FWIDTH]]5.26"+'\n'+
                        "[[TEX-VISIBL]]Yes"+'\n'+
                        "[[TEX-ASCALE]]Yes"+'\n'+
                        "[[TEX-STATUS]]SAVED"+'\n'+
                        "[[TEX-_COLOR]]#2744CC"+'\n'+
                        "[[TEX-__STOP]]=[[TEXT-STOP]]"+'\n'+
                        '\n'+
                        "[[TEX-_START]]=[[TEXT-START]]"+'\n'+
                        "[[TEX-___IID]]TEXT2112090840012"+'\n'+
                        "[[TEX-___PID]]TEXT2112090840012"+'\n'+
                        "[[TEX-__NAME]]TEXT2112090840012"+'\n'+
                        "[[TEX-_VTYPE]]Direct Value"+'\n'+
                        "[[TEX-_KTYPE]]-"+'\n'+
                        "[[TEX-_TDATA]]2"+'\n'+
                        "[[TEX-ROTATE]]0"+'\n'+
                        "[[TEX-__POSX]]31.387142857142862"+'\n'+
                        "[[TEX-__POSY]]151.04285714285714"+'\n'+
                        "[[TEX-FFAMIL]]Android Serif"+'\n'+
                        "[[TEX-_FTYPE]]Regular"+'\n'+
                        "[[TEX-HEIGHT]]15.14"+'\n'+
                        "[[TEX-FWIDTH]]5.26"+'\n'+
                        "[[TEX-VISIBL]]Yes"+'\n'+
                        "[[TEX-ASCALE]]Yes"+'\n'+
                        "[[TEX-STATUS]]SAVED"+'\n'+
                        "[[TEX-_COLOR]]#2744CC"+'\n'+
                        "[[TEX-__STOP]]=[[TEXT-STOP]]"+'\n'+
                        '\n'+
                        "[[TEX-_START]]=[[TEXT-START]]"+'\n'+
                        "[[TEX-___IID]]TEXT2112090840403"+'\n'+
                        "[[TEX-___PID]]TEXT2112090840403"+'\n'+
                        "[[TEX-__NAME]]TEXT2112090840403"+'\n'+
                        "[[TEX-_VTYPE]]Direct Value"+'\n'+
                        "[[TEX-_KTYPE]]-"+'\n'+
                        "[[TEX-_TDATA]]3"+'\n'+
                        "[[TEX-ROTATE]]0"+'\n'+
                        "[[TEX-__POSX]]31.867142857142863"+'\n'+
                        "[[TEX-__POSY]]198.86285714285714"+'\n'+
                        "[[TEX-FFAMIL]]Android Serif"+'\n'+
                        "[[TEX-_FTYPE]]Regular"+'\n'+
                        "[[TEX-HEIGHT]]15.14"+'\n'+
                        "[[TEX-FWIDTH]]5.26"+'\n'+
                        "[[TEX-VISIBL]]Yes"+'\n'+
                        "[[TEX-ASCALE]]Yes"+'\n'+
                        "[[TEX-STATUS]]SAVED"+'\n'+
                        "[[TEX-_COLOR]]#2744CC"+'\n'+
                        "[[TEX-__STOP]]=[[TEXT-STOP]]"+'\n'+
                        '\n'+
                        "[[TEX-_START]]=[[TEXT-START]]"+'\n'+
                        "[[TEX-___IID]]TEXT2112090841214"+'\n'+
                        "[[TEX-___PID]]TEXT2112090841214"+'\n'+
                        "[[TEX-__NAME]]TEXT2112090841214"+'\n'+
                        "[[TEX-_VTYPE]]Direct Value"+'\n'+
                        "[[TEX-_KTYPE]]-"+'\n'+
                        "[[TEX-_TDATA]]4"+'\n'+
                        "[[TEX-ROTATE]]0"+'\n'+
                        "[[TEX-__POSX]]32.347142857142856"+'\n'+
                        "[[TEX-__POSY]]246.49285714285713"+'\n'+
                        "[[TEX-FFAMIL]]Android Serif"+'\n'+
                        "[[TEX-_FTYPE]]Regular"+'\n'+
                        "[[TEX-HEIGHT]]15.14"+'\n'+
                        "[[TEX-FWIDTH]]5.26"+'\n'+
                        "[[TEX-VISIBL]]Yes"+'\n'+
                        "[[TEX-ASCALE]]Yes"+'\n'+
                        "[[TEX-STATUS]]SAVED"+'\n'+
                        "[[TEX-_COLOR]]#2744CC"+'\n'+
                        "[[TEX-__STOP]]=[[TEXT-STOP]]"+'\n'+
                        '\n'+
                        "[[TEX-_START]]=[[TEXT-START]]"+'\n'+
                        "[[TEX-___IID]]TEXT2112090845507"+'\n'+
                        "[[TEX-___PID]]TEXT2112090845507"+'\n'+
                        "[[TEX-__NAME]]TEXT2112090845507"+'\n'+
                        "[[TEX-_VTYPE]]Direct Value"+'\n'+
                        "[[TEX-_KTYPE]]-"+'\n'+
                        "[[TEX-_TDATA]]Temperature Check"+'\n'+
                        "[[TEX-ROTATE]]0"+'\n'+
                        "[[TEX-__POSX]]60.74571428571429"+'\n'+
                        "[[TEX-__POSY]]198.19642857142858"+'\n'+
                        "[[TEX-FFAMIL]]Android Serif"+'\n'+
                        "[[TEX-_FTYPE]]Regular"+'\n'+
                        "[[TEX-HEIGHT]]13.96"+'\n'+
                        "[[TEX-FWIDTH]]3.4634873949579834"+'\n'+
                        "[[TEX-VISIBL]]Yes"+'\n'+
                        "[[TEX-ASCALE]]Yes"+'\n'+
                        "[[TEX-STATUS]]SAVED"+'\n'+
                        "[[TEX-_COLOR]]#000000"+'\n'+
                        "[[TEX-__STOP]]=[[TEXT-STOP]]"+'\n'+
                        '\n'+
                        "[[TEX-_START]]=[[TEXT-START]]"+'\n'+
                        "[[TEX-___IID]]TEXT2112090846386"+'\n'+
                        "[[TEX-___PID]]TEXT2112090846386"+'\n'+
                        "[[TEX-__NAME]]TEXT2112090846386"+'\n'+
                        "[[TEX-_VTYPE]]Direct Value"+'\n'+
                        "[[TEX-_KTYPE]]-"+'\n'+
                        "[[TEX-_TDATA]]Clean Your Hands"+'\n'+
                        "[[TEX-ROTATE]]0"+'\n'+
                        "[[TEX-__POSX]]61.03642857142858"+'\n'+
                        "[[TEX-__POSY]]151.53285714285713"+'\n'+
                        "[[TEX-FFAMIL]]Android Serif"+'\n'+
                        "[[TEX-_FTYPE]]Regular"+'\n'+
                        "[[TEX-HEIGHT]]13.96"+'\n'+
                        "[[TEX-FWIDTH]]3.46"+'\n'+
                        "[[TEX-VISIBL]]Yes"+'\n'+
                        "[[TEX-ASCALE]]Yes"+'\n'+
                        "[[TEX-STATUS]]SAVED"+'\n'+
                        "[[TEX-_COLOR]]#000000"+'\n'+
                        "[[TEX-__STOP]]=[[TEXT-STOP]]"+'\n'+
                        '\n'+
                        "[[TEX-_START]]=[[TEXT-START]]"+'\n'+
                        "[[TEX-___IID]]TEXT2112090847047"+'\n'+
                        "[[TEX-___PID]]TEXT2112090847047"+'\n'+
                        "[[TEX-__NAME]]TEXT2112090847047"+'\n'+
                        "[[TEX-_VTYPE]]Direct Value"+'\n'+
                        "[[TEX-_KTYPE]]-"+'\n'+
                        "[[TEX-_TDATA]]Wear Mask"+'\n'+
                        "[[TEX-ROTATE]]0"+'\n'+
                        "[[TEX-__POSX]]59.747142857142855"+'\n'+
                        "[[TEX-__POSY]]102.90285714285717"+'\n'+
                        "[[TEX-FFAMIL]]Android Serif"+'\n'+
                        "[[TEX-_FTYPE]]Regular"+'\n'+
                        "[[TEX-HEIGHT]]13.96"+'\n'+
                        "[[TEX-FWIDTH]]3.46"+'\n'+
                        "[[TEX-VISIBL]]Yes"+'\n'+
                        "[[TEX-ASCALE]]Yes"+'\n'+
                        "[[TEX-STATUS]]SAVED"+'\n'+
                        "[[TEX-_COLOR]]#000000"+'\n'+
                        "[[TEX-__STOP]]=[[TEXT-STOP]]"+'\n'+
                        '\n'+
                        "[[TEX-_START]]=[[TEXT-START]]"+'\n'+
                        "[[TEX-___IID]]TEXT2112090847236"+'\n'+
                        "[[TEX-___PID]]TEXT2112090847236"+'\n'+
                        "[[TEX-__NAME]]TEXT2112090847236"+'\n'+
                        "[[TEX-_VTYPE]]Direct Value"+'\n'+
                        "[[TEX-_KTYPE]]-"+'\n'+
                        "[[TEX-_TDATA]]Keep Safe Distance"+'\n'+
                        "[[TEX-ROTATE]]0"+'\n'+
                        "[[TEX-__POSX]]62.207142857142856"+'\n'+
                        "[[TEX-__POSY]]246.41285714285715"+'\n'+
                        "[[TEX-FFAMIL]]Android Serif"+'\n'+
                        "[[TEX-_FTYPE]]Regular"+'\n'+
                        "[[TEX-HEIGHT]]13.96"+'\n'+
                        "[[TEX-FWIDTH]]3.46"+'\n'+
                        "[[TEX-VISIBL]]Yes"+'\n'+
                        "[[TEX-ASCALE]]Yes"+'\n'+
                        "[[TEX-STATUS]]SAVED"+'\n'+
                        "[[TEX-_COLOR]]#000000"+'\n'+
                        "[[TEX-__STOP]]=[[TEXT-STOP]]"+'\n'+
                        '\n'+
                        "[[TEX-_START]]=[[TEXT-START]]"+'\n'+
                        "[[TEX-___IID]]TEXT2112090848190"+'\n'+
                        "[[TEX-___PID]]TEXT2112090848190"+'\n'+
                        "[[TEX-__NAME]]TEXT2112090848190"+'\n'+
                        "[[TEX-_VTYPE]]Direct Value"+'\n'+
                        "[[TEX-_KTYPE]]-"+'\n'+
                        "[[TEX-_TDATA]]Be safe, for you, and others"+'\n'+
                        "[[TEX-ROTATE]]0"+'\n'+
                        "[[TEX-__POSX]]15.39"+'\n'+
                        "[[TEX-__POSY]]287.38"+'\n'+
                        "[[TEX-FFAMIL]]Android Serif"+'\n'+
                        "[[TEX-_FTYPE]]Regular"+'\n'+
                        "[[TEX-HEIGHT]]10.03"+'\n'+
                        "[[TEX-FWIDTH]]4.92"+'\n'+
                        "[[TEX-VISIBL]]Yes"+'\n'+
                        "[[TEX-ASCALE]]Yes"+'\n'+
                        "[[TEX-STATUS]]SAVED"+'\n'+
                        "[[TEX-_COLOR]]#1514B8"+'\n'+
                        "[[TEX-__STOP]]=[[TEXT-STOP]]"+'\n'+
                        '\n'+
                        "[[LIN-_START]]=[[LIN-_START]]"+'\n'+
                        "[[LIN-___IID]]Line211209084859"+'\n'+
                        "[[LIN-___PID]]Line211209084859"+'\n'+
                        "[[LIN-_FNAME]]Line211209084859"+'\n'+
                        "[[LIN-__POSX]]0.0"+'\n'+
                        "[[LIN-__POSY]]269.79"+'\n'+
                        "[[LIN-ORIENT]]Horizontal"+'\n'+
                        "[[LIN-LENGHT]]213.79"+'\n'+
                        "[[LIN-_WIDTH]]3"+'\n'+
                        "[[LIN-STATUS]]SAVED"+'\n'+
                        "[[LIN-VISIBL]]Yes"+'\n'+
                        "[[LIN-_COLOR]]#1514B8"+'\n'+
                        "[[LIN-__STOP]]=[[LIN-__STOP]]"+'\n'+
                        '\n'+
                        "[[ELL-_START]]=[[ELL-_START]]"+'\n'+
                        "[[ELL-___IID]]Ellipse211209083801"+'\n'+
                        "[[ELL-___PID]]Ellipse211209083801"+'\n'+
                        "[[ELL-_FNAME]]Ellipse211209083801"+'\n'+
                        "[[ELL-__POSX]]20.994999999999987"+'\n'+
                        "[[ELL-__POSY]]83.12928571428574"+'\n'+
                        "[[ELL-ROTATI]]0"+'\n'+
                        "[[ELL-HEIGHT]]28.17"+'\n'+
                        "[[ELL-_WIDTH]]31.79"+'\n'+
                        "[[ELL-LWIDTH]]2"+'\n'+
                        "[[ELL-RATIUS]]5"+'\n'+
                        "[[ELL-STATUS]]SAVED"+'\n'+
                        "[[ELL-VISIBL]]Yes"+'\n'+
                        "[[ELL-_COLOR]]#2744CC"+'\n'+
                        "[[ELL-__STOP]]=[[ELL-__STOP]]"+'\n'+
                        '\n'+
                        "[[ELL-_START]]=[[ELL-_START]]"+'\n'+
                        "[[ELL-___IID]]ELLIPSE2112090840010"+'\n'+
                        "[[ELL-___PID]]ELLIPSE2112090840010"+'\n'+
                        "[[ELL-_FNAME]]ELLIPSE2112090840010"+'\n'+
                        "[[ELL-__POSX]]21.280714285714275"+'\n'+
                        "[[ELL-__POSY]]130.5578571428571"+'\n'+
                        "[[ELL-ROTATI]]0"+'\n'+
                        "[[ELL-HEIGHT]]28.17"+'\n'+
                        "[[ELL-_WIDTH]]31.79"+'\n'+
                        "[[ELL-LWIDTH]]2"+'\n'+
                        "[[ELL-RATIUS]]5"+'\n'+
                        "[[ELL-STATUS]]SAVED"+'\n'+
                        "[[ELL-VISIBL]]Yes"+'\n'+
                        "[[ELL-_COLOR]]#2744CC"+'\n'+
                        "[[ELL-__STOP]]=[[ELL-__STOP]]"+'\n'+
                        '\n'+
                        "[[ELL-_START]]=[[ELL-_START]]"+'\n'+
                        "[[ELL-___IID]]ELLIPSE2112090840401"+'\n'+
                        "[[ELL-___PID]]ELLIPSE2112090840401"+'\n'+
                        "[[ELL-_FNAME]]ELLIPSE2112090840401"+'\n'+
                        "[[ELL-__POSX]]21.76285714285714"+'\n'+
                        "[[ELL-__POSY]]178.37928571428566"+'\n'+
                        "[[ELL-ROTATI]]0"+'\n'+
                        "[[ELL-HEIGHT]]28.17"+'\n'+
                        "[[ELL-_WIDTH]]31.79"+'\n'+
                        "[[ELL-LWIDTH]]2"+'\n'+
                        "[[ELL-RATIUS]]5"+'\n'+
                        "[[ELL-STATUS]]SAVED"+'\n'+
                        "[[ELL-VISIBL]]Yes"+'\n'+
                        "[[ELL-_COLOR]]#2744CC"+'\n'+
                        "[[ELL-__STOP]]=[[ELL-__STOP]]"+'\n'+
                        '\n'+
                        "[[ELL-_START]]=[[ELL-_START]]"+'\n'+
                        "[[ELL-___IID]]ELLIPSE2112090841212"+'\n'+
                        "[[ELL-___PID]]ELLIPSE2112090841212"+'\n'+
                        "[[ELL-_FNAME]]ELLIPSE2112090841212"+'\n'+
                        "[[ELL-__POSX]]22.245"+'\n'+
                        "[[ELL-__POSY]]226.00428571428566"+'\n'+
                        "[[ELL-ROTATI]]0"+'\n'+
                        "[[ELL-HEIGHT]]28.17"+'\n'+
                        "[[ELL-_WIDTH]]31.79"+'\n'+
                        "[[ELL-LWIDTH]]2"+'\n'+
                        "[[ELL-RATIUS]]5"+'\n'+
                        "[[ELL-STATUS]]SAVED"+'\n'+
                        "[[ELL-VISIBL]]Yes"+'\n'+
                        "[[ELL-_COLOR]]#2744CC"+'\n'+
                        "[[ELL-__STOP]]=[[ELL-__STOP]]"+'\n'+
                        '\n'+
                        "[[RCT-_START]]=[[RCT-_START]]"+'\n'+
                        "[[RCT-___IID]]Rectangle211201153714"+'\n'+
                        "[[RCT-___PID]]Rectangle211201153714"+'\n'+
                        "[[RCT-_FNAME]]Rectangle211201153714"+'\n'+
                        "[[RCT-__POSX]]36.72"+'\n'+
                        "[[RCT-__POSY]]7.497142857142857"+'\n'+
                        "[[RCT-ROTATI]]0"+'\n'+
                        "[[RCT-HEIGHT]]64.12"+'\n'+
                        "[[RCT-__BASE]]135.9"+'\n'+
                        "[[RCT-LWIDTH]]1.0"+'\n'+
                        "[[RCT-STATUS]]SAVED"+'\n'+
                        "[[RCT-ROUNDI]]8"+'\n'+
                        "[[RCT-VISIBL]]Yes"+'\n'+
                        "[[RCT-_COLOR]]#C61818"+'\n'+
                        "[[RCT-__STOP]]=[[RCT-__STOP]]"+'\n'+
                        '\n'+
                        "[[RCT-_START]]=[[RCT-_START]]"+'\n'+
                        "[[RCT-___IID]]RECTANGLE2112090837360"+'\n'+
                        "[[RCT-___PID]]RECTANGLE2112090837360"+'\n'+
                        "[[RCT-_FNAME]]RECTANGLE2112090837360"+'\n'+
                        "[[RCT-__POSX]]14.809285714285716"+'\n'+
                        "[[RCT-__POSY]]76.53285714285714"+'\n'+
                        "[[RCT-ROTATI]]0"+'\n'+
                        "[[RCT-HEIGHT]]41.727142857142866"+'\n'+
                        "[[RCT-__BASE]]178.525"+'\n'+
                        "[[RCT-LWIDTH]]1.0"+'\n'+
                        "[[RCT-STATUS]]SAVED"+'\n'+
                        "[[RCT-ROUNDI]]8"+'\n'+
                        "[[RCT-VISIBL]]Yes"+'\n'+
                        "[[RCT-_COLOR]]#C61818"+'\n'+
                        "[[RCT-__STOP]]=[[RCT-__STOP]]"+'\n'+
                        '\n'+
                        "[[RCT-_START]]=[[RCT-_START]]"+'\n'+
                        "[[RCT-___IID]]RECTANGLE2112090840011"+'\n'+
                        "[[RCT-___PID]]RECTANGLE2112090840011"+'\n'+
                        "[[RCT-_FNAME]]RECTANGLE2112090840011"+'\n'+
                        "[[RCT-__POSX]]15.095000000000002"+'\n'+
                        "[[RCT-__POSY]]123.96142857142854"+'\n'+
                        "[[RCT-ROTATI]]0"+'\n'+
                        "[[RCT-HEIGHT]]41.727142857142866"+'\n'+
                        "[[RCT-__BASE]]178.525"+'\n'+
                        "[[RCT-LWIDTH]]1.0"+'\n'+
                        "[[RCT-STATUS]]SAVED"+'\n'+
                        "[[RCT-ROUNDI]]8"+'\n'+
                        "[[RCT-VISIBL]]Yes"+'\n'+
                        "[[RCT-_COLOR]]#C61818"+'\n'+
                        "[[RCT-__STOP]]=[[RCT-__STOP]]"+'\n'+
                        '\n'+
                        "[[RCT-_START]]=[[RCT-_START]]"+'\n'+
                        "[[RCT-___IID]]RECTANGLE2112090840402"+'\n'+
                        "[[RCT-___PID]]RECTANGLE2112090840402"+'\n'+
                        "[[RCT-_FNAME]]RECTANGLE2112090840402"+'\n'+
                        "[[RCT-__POSX]]15.577142857142857"+'\n'+
                        "[[RCT-__POSY]]171.78285714285707"+'\n'+
                        "[[RCT-ROTATI]]0"+'\n'+
                        "[[RCT-HEIGHT]]41.727142857142866"+'\n'+
                        "[[RCT-__BASE]]178.525"+'\n'+
                        "[[RCT-LWIDTH]]1.0"+'\n'+
                        "[[RCT-STATUS]]SAVED"+'\n'+
                        "[[RCT-ROUNDI]]8"+'\n'+
                        "[[RCT-VISIBL]]Yes"+'\n'+
                        "[[RCT-_COLOR]]#C61818"+'\n'+
                        "[[RCT-__STOP]]=[[RCT-__STOP]]"+'\n'+
                        '\n'+
                        "[[RCT-_START]]=[[RCT-_START]]"+'\n'+
                        "[[RCT-___IID]]RECTANGLE2112090841213"+'\n'+
                        "[[RCT-___PID]]RECTANGLE2112090841213"+'\n'+
                        "[[RCT-_FNAME]]RECTANGLE2112090841213"+'\n'+
                        "[[RCT-__POSX]]16.059285714285714"+'\n'+
                        "[[RCT-__POSY]]219.40785714285707"+'\n'+
                        "[[RCT-ROTATI]]0"+'\n'+
                        "[[RCT-HEIGHT]]41.727142857142866"+'\n'+
                        "[[RCT-__BASE]]178.525"+'\n'+
                        "[[RCT-LWIDTH]]1.0"+'\n'+
                        "[[RCT-STATUS]]SAVED"+'\n'+
                        "[[RCT-ROUNDI]]8"+'\n'+
                        "[[RCT-VISIBL]]Yes"+'\n'+
                        "[[RCT-_COLOR]]#C61818"+'\n'+
                        "[[RCT-__STOP]]=[[RCT-__STOP]]"+'\n'+
                        '\n'+
                        "[[PIC-_START]]=[[PIC-_START]]"+'\n'+
                        "[[PIC-___IID]]Picture211209085045"+'\n'+
                        "[[PIC-___PID]]Picture211209085045"+'\n'+
                        "[[PIC-_FNAME]]Picture211209085045"+'\n'+
                        "[[PIC-__POSX]]136.36891480730222"+'\n'+
                        "[[PIC-__POSY]]78.79042306577803"+'\n'+
                        "[[PIC-ROTATI]]0"+'\n'+
                        "[[PIC-LENGHT]]35.04285714285714"+'\n'+
                        "[[PIC-_WIDTH]]42.98214285714286"+'\n'+
                        "[[PIC-STATUS]]SAVED"+'\n'+
                        "[[PIC-__PATH]]mask.png"+'\n'+
                        "[[PIC-VISIBL]]Yes"+'\n'+
                        "[[PIC-__STOP]]=[[PIC-__STOP]]"+'\n'+
                        '\n'+
                        "[[PIC-_START]]=[[PIC-_START]]"+'\n'+
                        "[[PIC-___IID]]PICTURE2112122337510"+'\n'+
                        "[[PIC-___PID]]PICTURE2112122337510"+'\n'+
                        "[[PIC-_FNAME]]PICTURE2112122337510"+'\n'+
                        "[[PIC-__POSX]]142.27256592292088"+'\n'+
                        "[[PIC-__POSY]]126.56324253839463"+'\n'+
                        "[[PIC-ROTATI]]0"+'\n'+
                        "[[PIC-LENGHT]]35.04285714285714"+'\n'+
                        "[[PIC-_WIDTH]]42.98214285714286"+'\n'+
                        "[[PIC-STATUS]]SAVED"+'\n'+
                        "[[PIC-__PATH]]wash_hands.png"+'\n'+
                        "[[PIC-VISIBL]]Yes"+'\n'+
                        "[[PIC-__STOP]]=[[PIC-__STOP]]"+'\n'+
                        '\n'+
                        "[[PIC-_START]]=[[PIC-_START]]"+'\n'+
                        "[[PIC-___IID]]PICTURE2112122338061"+'\n'+
                        "[[PIC-___PID]]PICTURE2112122338061"+'\n'+
                        "[[PIC-_FNAME]]PICTURE2112122338061"+'\n'+
                        "[[PIC-__POSX]]144.5616125760649"+'\n'+
                        "[[PIC-__POSY]]174.03484497247172"+'\n'+
                        "[[PIC-ROTATI]]0"+'\n'+
                        "[[PIC-LENGHT]]35.04285714285714"+'\n'+
                        "[[PIC-_WIDTH]]42.98214285714286"+'\n'+
                        "[[PIC-STATUS]]SAVED"+'\n'+
                        "[[PIC-__PATH]]temperature.png"+'\n'+
                        "[[PIC-VISIBL]]Yes"+'\n'+
                        "[[PIC-__STOP]]=[[PIC-__STOP]]"+'\n'+
                        '\n'+
                        "[[PIC-_START]]=[[PIC-_START]]"+'\n'+
                        "[[PIC-___IID]]PICTURE2112122338202"+'\n'+
                        "[[PIC-___PID]]PICTURE2112122338202"+'\n'+
                        "[[PIC-_FNAME]]PICTURE2112122338202"+'\n'+
                        "[[PIC-__POSX]]147.453093306288"+'\n'+
                        "[[PIC-__POSY]]222.41009852216752"+'\n'+
                        "[[PIC-ROTATI]]0"+'\n'+
                        "[[PIC-LENGHT]]35.04285714285714"+'\n'+
                        "[[PIC-_WIDTH]]42.98214285714286"+'\n'+
                        "[[PIC-STATUS]]SAVED"+'\n'+
                        "[[PIC-__PATH]]distance.png"+'\n'+
                        "[[PIC-VISIBL]]Yes"+'\n'+
                        "[[PIC-__STOP]]=[[PIC-__STOP]]";
        }
        // The layout holds 25 blocks after the header: 11 text, 1 line, 4 ellipse, 5 rectangle and
        // 4 picture. It ends on the last picture's stop marker with no trailing newline. Keys are
        // padded with leading underscores to a fixed width, seven characters after SET- and six
        // after each element prefix, as in SET-__WIDTH and TEX-__POSX. Each block repeats one
        // identifier on its IID, PID and name lines, and the identifiers differ from block to
        // block. Picture blocks give a bare file name such as mask.png, with no directory.
        return template;
    }
}

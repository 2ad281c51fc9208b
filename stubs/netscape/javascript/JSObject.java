/*
 * Stand-in for the browser's Java Plug-in bridge to the page's JavaScript:
 * no registry serves the plug-in, so the page's window only writes each
 * script it is handed to standard output, where the page would run it.
 */
package netscape.javascript;

import java.applet.Applet;

public class JSObject
{

    public static JSObject getWindow(Applet applet)
    {
        return new JSObject();
    }

    public Object eval(String script)
    {
        System.out.println(script);
        return null;
    }
}

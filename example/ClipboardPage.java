/*
 * Does the browser page's part for ClipboardApplet: each NAME=VALUE argument is a <param>
 * of the page, each other argument a flavor to read from the clipboard.
 */
import java.applet.AppletStub;
import java.lang.reflect.Proxy;
import java.util.HashMap;
import java.util.Map;

import com.dorvitia.jclip.ClipboardApplet;

public class ClipboardPage
{

    public static void main(String[] args)
    {
        Map<String, String> params = new HashMap<>();
        for (String arg : args)
        {
            if (arg.contains("="))
            {
                params.put(arg.substring(0, arg.indexOf('=')), arg.substring(arg.indexOf('=') + 1));
            }
        }
        ClipboardApplet applet = new ClipboardApplet();
        applet.setStub((AppletStub) Proxy.newProxyInstance(AppletStub.class.getClassLoader(),
            new Class<?>[] { AppletStub.class },
            (proxy, method, a) -> "getParameter".equals(method.getName()) ? params.get(a[0]) : null));
        applet.init();
        applet.start();
        System.out.println(applet.getFlavors());
        for (String arg : args)
        {
            if (!arg.contains("="))
            {
                System.out.println(arg + ": " + applet.getData(arg));
            }
        }
        System.exit(0);
    }
}

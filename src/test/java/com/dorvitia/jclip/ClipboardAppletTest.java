/*
 * Tests ClipboardApplet as a browser page would drive it. page() gives the applet a proxy stub
 * whose only answer is to getParameter, then calls init. Each test either starts the applet and
 * captures what it prints, or puts content on the system clipboard and checks what getFlavors and
 * getData return. The page's window answers each eval by printing the script to standard output,
 * so start() reads the scripts the applet ran from that output.
 */
package com.dorvitia.jclip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.applet.AppletStub;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.StringSelection;
import java.awt.datatransfer.Transferable;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.lang.reflect.Proxy;
import java.security.Permission;
import java.util.Arrays;
import java.util.Base64;
import java.util.stream.Collectors;

import org.junit.Test;

public class ClipboardAppletTest
{

    /**
     * Only this flavor's MIME type is offered by copyCdx, and getData is asked for it by that
     * string.
     */
    private static final DataFlavor CDX = new DataFlavor("chemical/x-cdx", "ChemDraw Interchange Format");

    private static ClipboardApplet page()
    {
        return page("");
    }

    // the page: each <param> NAME but absent holds the script NAME()
    private static ClipboardApplet page(String absent)
    {
        ClipboardApplet applet = new ClipboardApplet();
        // With absent "", a parameter name such as deploySuccess yields the script text
        // "deploySuccess()". The name equal to absent yields null, and any other stub method
        // returns null.
        applet.setStub((AppletStub) Proxy.newProxyInstance(AppletStub.class.getClassLoader(),
            new Class<?>[] { AppletStub.class },
            (proxy, method, args) -> "getParameter".equals(method.getName()) && !absent.equals(args[0]) ? args[0] + "()" : null));
        applet.init();
        return applet;
    }

    private static String start(ClipboardApplet applet)
    {
        // System.out is kept so the finally block can put it back even if start throws; otherwise
        // later output would go into this buffer.
        PrintStream out = System.out;
        ByteArrayOutputStream window = new ByteArrayOutputStream();
        System.setOut(new PrintStream(window, true));
        try
        {
            applet.start();
        }
        finally
        {
            System.setOut(out);
        }
        // trim drops the line separator println adds, so a single script compares as
        // "deploySuccess()".
        return window.toString().trim();
    }

    private static void copyCdx(byte[] cdx)
    {
        Toolkit.getDefaultToolkit().getSystemClipboard().setContents(new Transferable()
        {
            public DataFlavor[] getTransferDataFlavors()
            {
                return new DataFlavor[] { CDX };
            }

            public boolean isDataFlavorSupported(DataFlavor flavor)
            {
                return CDX.equals(flavor);
            }

            public Object getTransferData(DataFlavor flavor)
            {
                // A fresh stream on each call lets every read start at the first byte.
                return new ByteArrayInputStream(cdx);
            }
        }, null);
    }

    @Test
    public void startReportsDeploySuccess()
    {
        assertEquals("deploySuccess()", start(page()));
    }

    @Test
    public void startReportsDeployFailWhenClipboardIsDenied()
    {
        System.setSecurityManager(new SecurityManager()
        {
            public void checkPermission(Permission permission)
            {
                if ("accessClipboard".equals(permission.getName()))
                {
                    throw new SecurityException(permission.getName());
                }
            }
        });
        try
        {
            assertEquals("deployFail()", start(page()));
            // With no deployFail parameter, nothing is printed, so the expected capture is empty.
            assertEquals("", start(page("deployFail")));
        }
        finally
        {
            // The manager is removed so later tests can still reach the clipboard.
            System.setSecurityManager(null);
        }
    }

    @Test
    public void listsClipboardFlavors()
    {
        Clipboard clipboard = Toolkit.getDefaultToolkit().getSystemClipboard();
        clipboard.setContents(new StringSelection("benzene"), null);
        assertEquals(Arrays.stream(clipboard.getAvailableDataFlavors()).map(DataFlavor::getMimeType)
            .collect(Collectors.joining(",")), page().getFlavors());
    }

    @Test
    public void readsCdxAsBase64WithPadding()
    {
        ClipboardApplet applet = page();
        // Lengths 3, 4 and 5 leave remainders 0, 1 and 2 when divided by 3, so the Base64 text
        // ends with no padding, "==" and "=" respectively.
        for (int length = 3; length <= 5; length++)
        {
            byte[] cdx = new byte[length];
            for (int i = 0; i < length; i++)
            {
                // The values run 250, 213, 176, 139, 102; those above 127 become negative bytes.
                cdx[i] = (byte) (250 - 37 * i);
            }
            copyCdx(cdx);
            assertEquals(Base64.getEncoder().encodeToString(cdx), applet.getData("chemical/x-cdx"));
        }
    }

    @Test
    public void readsMolfileTextAndNoOtherFlavor()
    {
        String molfile = "benzene\n\nM  END\n";
        Toolkit.getDefaultToolkit().getSystemClipboard().setContents(new StringSelection(molfile), null);
        ClipboardApplet applet = page();
        assertEquals(molfile, applet.getData("chemical/x-mdl-molfile"));
        assertNull(applet.getData("text/html"));
    }
}

/*
 * Reads the system clipboard from inside a browser applet and hands its contents to page
 * JavaScript as strings. init registers a ChemDraw MIME flavor with the system flavor map and
 * obtains the clipboard, then start evaluates a page-supplied script reporting whether that
 * worked. Page script can then call getFlavors to list the available MIME types and getData to
 * fetch a molfile as plain text or CDX binary as base64. The clipboard field is set only in init,
 * so every later call relies on init having obtained it.
 */
package com.dorvitia.jclip;

import java.applet.Applet;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.SystemFlavorMap;
import java.awt.datatransfer.Transferable;
import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;

import netscape.javascript.JSObject;

/*
 * Accessing the Clipboard Data from within the
 * applet and copy it to JavaScript.
 *
 */
public class ClipboardApplet extends Applet
{

    /**
     * Standard base64 alphabet, where the index of a 6-bit group, 0 to 63, picks its output
     * character.
     */
    public static final String BASE64_ALPHABET = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/";
    private Clipboard clipboard = null;
    /**
     * Built in init and later passed to getTransferData as the key for CDX content.
     */
    private DataFlavor xCDX = null;

    public ClipboardApplet()
    {
        super();
    }

    public void init()
    {
        // register the ChemDraw flavor with the system flavor map
        xCDX = new DataFlavor("chemical/x-cdx", "ChemDraw Interchange Format");

        SystemFlavorMap flavorMap = (SystemFlavorMap) SystemFlavorMap.getDefaultFlavorMap();
        // Mapping both directions lets the native format name and the flavor translate into each
        // other.
        flavorMap.addFlavorForUnencodedNative("ChemDraw Interchange Format", xCDX);
        flavorMap.addUnencodedNativeForFlavor(xCDX, "ChemDraw Interchange Format");

        try {
            // If this throws, for example under applet security restrictions, clipboard stays null
            // and start runs the deployFail script.
            clipboard = Toolkit.getDefaultToolkit().getSystemClipboard();
        } catch (Exception e) {
        }
    }

    public void start()
    {
        String badBrowserScript = getParameter("deployFail");
        String goodBrowserScript = getParameter("deploySuccess");

        // A missing parameter for the matching case means no script is evaluated.
        if (clipboard == null && badBrowserScript != null)
        {
            JSObject win = JSObject.getWindow(this);
            win.eval(badBrowserScript);
        }
        else if (clipboard != null && goodBrowserScript != null)
        {
            JSObject win = JSObject.getWindow(this);
            win.eval(goodBrowserScript);
        }
    }

    public String getFlavors()
    {
        DataFlavor[] clipboardFlavors = clipboard.getAvailableDataFlavors();
        String flavorString = "";
        for (int i = 0; i < clipboardFlavors.length; i++)
        {
            // Commas go only between entries, so two flavors give "a,b" with no leading comma.
            flavorString += (i > 0 ? "," : "") + clipboardFlavors[i].getMimeType();
        }
        return flavorString;
    }

    public String getData(String flavor)
    {
        String result = null;
        // Only these two flavor strings are recognized; any other value, including null, returns
        // null.
        if ("chemical/x-cdx".equals(flavor))
        {
            result = getCDXData();
        }
        else if ("chemical/x-mdl-molfile".equals(flavor))
        {
            result = getMolfileData();
        }
        return result;
    }

    private String getMolfileData()
    {
        String data = null;
        try
        {
            Transferable contents = clipboard.getContents(null);
            // The molfile is read as plain text, and any failure, such as no text on the
            // clipboard, yields null.
            data = (String) contents.getTransferData(DataFlavor.stringFlavor);
        }
        catch (Exception e)
        {
        }
        return data;
    }

    private String getCDXData()
    {
        InputStream inputStream = null;
        String data = null;
        try
        {
            Transferable contents = clipboard.getContents(null);
            // A DataFlavor built from a MIME type alone uses InputStream as its representation
            // class, which is what makes this cast hold.
            inputStream = (InputStream) contents.getTransferData(xCDX);
        }
        catch (Exception ex)
        {

            return null;
        }
        try
        {
            // If encoding fails partway, data is never assigned and null is returned.
            data = base64Encode(new BufferedInputStream(inputStream, 100000));
        }
        catch (IOException ex)
        {
        }
        return data;
    }

    private static String base64Encode(BufferedInputStream input) throws IOException
    {
        String result = "";
        byte[] block =
        {
            0, 0, 0
        };
        int blockLength = 0;
        boolean eof = false;
        int bytesRead = 0;

        while (!eof)
        {
            // Reads only into the still-empty slots, so a short read leaves blockLength below 3
            // and the loop reads again.
            bytesRead = input.read(block, blockLength, 3 - blockLength);
            if (bytesRead <= 0)
            {
                eof = true;
            }
            else
            {
                blockLength += bytesRead;
            }

            // Encodes only a full block, or whatever partial block remains at end of stream.
            if (!eof && blockLength != 3)
            {
                continue;
            }

            // Unused slots are zero, so padding bits come out zero; for example "Ma" gives
            // 0x4D6100, which splits into 19, 22, 4 and 0, encoded as "TWE=".
            int triplet =
                ((block[0] & 0xFF) << 16) | ((block[1] & 0xFF) << 8) | (block[2] & 0xFF);

            switch (blockLength)
            {
                case 3:
                    result += BASE64_ALPHABET.charAt((triplet >> 18) & 0x3F);
                    result += BASE64_ALPHABET.charAt((triplet >> 12) & 0x3F);
                    result += BASE64_ALPHABET.charAt((triplet >> 6) & 0x3F);
                    result += BASE64_ALPHABET.charAt(triplet & 0x3F);
                    break;

                case 2:
                    result += BASE64_ALPHABET.charAt((triplet >> 18) & 0x3F);
                    result += BASE64_ALPHABET.charAt((triplet >> 12) & 0x3F);
                    result += BASE64_ALPHABET.charAt((triplet >> 6) & 0x3F);
                    result += '=';
                    break;

                case 1:
                    result += BASE64_ALPHABET.charAt((triplet >> 18) & 0x3F);
                    result += BASE64_ALPHABET.charAt((triplet >> 12) & 0x3F);
                    result += "==";
                    break;

                default:
                    // no bytes left in the final block
                    break;
            }

            blockLength = 0;
            // Clearing the block keeps bytes from the previous group out of a trailing partial
            // group.
            block[0] = block[1] = block[2] = 0;
        }

        input.close();
        return result;
    }
}

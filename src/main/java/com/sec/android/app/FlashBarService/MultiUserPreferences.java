/*
 * Stores typed per-user settings either in an XML file in the app's files directory or in a named
 * SharedPreferences file, and the constructor makes that choice once. In XML mode, openUserData
 * loads or builds a DOM whose root is "User" plus the current user id. The put methods change that
 * DOM in memory through writeElement or writeElementSet, and commit writes the whole tree back to
 * the file. The get methods read the in-memory DOM, except string sets, which are parsed again
 * from the file and so only see committed data. In SharedPreferences mode, the same calls go to
 * mPrefs and mEditor, which also wait for commit.
 */
package com.sec.android.app.FlashBarService;

import android.app.ActivityManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.UserManager;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class MultiUserPreferences {

    private final boolean DEBUG = true;

    /**
     * Picks the backend for every accessor: true means the XML file, false means
     * SharedPreferences.
     */
    private boolean isSupportMum = true;
    private SharedPreferences mPrefs = null;
    private SharedPreferences.Editor mEditor = null;
    private DocumentBuilderFactory mDocFactory = null;
    private DocumentBuilder mDocBuilder = null;
    /**
     * The file behind mDoc. openUserData sets it and only commit writes it.
     */
    private File mUserDataXml = null;
    private Context mContext = null;
    private int mUserId = 0;
    /**
     * In-memory tree that put, get and clear work on in XML mode. It stays null in
     * SharedPreferences mode, and also stays null if no DocumentBuilder could be made.
     */
    private Document mDoc = null;
    private final int KnoxUserId = 100;

    MultiUserPreferences(String preferenceName, Context context, boolean isForPenWindow) {
        mContext = context;
        isSupportMum = UserManager.supportsMultipleUsers();
        mUserId = ActivityManager.getCurrentUser();
        // A current user id of 100 or more forces XML mode even when multiple users are not
        // supported. The bitwise OR on booleans evaluates both sides.
        isSupportMum = (mUserId >= KnoxUserId) | isSupportMum;

        // A null preference name also forces XML mode, because there is no SharedPreferences file
        // to open. Example: user 0 with multi-user support off and name "tray" uses
        // SharedPreferences, while user 150 with the same settings uses userfile_150.
        if (isSupportMum || preferenceName == null) {
            isSupportMum = true;
            openUserData(isForPenWindow);
        } else {
            mPrefs = mContext.getSharedPreferences(preferenceName, Context.MODE_PRIVATE);
            mEditor = mPrefs.edit();
        }
    }

    MultiUserPreferences(String preferenceName, Context context) {
        this(preferenceName, context, false);
    }

    public void openUserData(boolean isForPenWindow) {
        if (DEBUG)  Log.i("MultiUserPreferences", "openUserData");
        boolean bSuccess = true;

        try {
            mDocFactory = DocumentBuilderFactory.newInstance();
            mDocBuilder = mDocFactory.newDocumentBuilder();
            // The regular file and the pen-window file are separate, so the two variants for one
            // user never share data.
            if (isForPenWindow) {
                mUserDataXml = new File(mContext.getFilesDir().getPath() + "/userfile_for_penwindow_"+String.valueOf(mUserId));
            } else {
                mUserDataXml = new File(mContext.getFilesDir().getPath() + "/userfile_"+String.valueOf(mUserId));
            }
            mDoc = mDocBuilder.parse(mUserDataXml);
            // bSuccess here means "start a fresh document". It is false only when the file parsed
            // and its root matches this user.
            bSuccess = !validate(mDoc);
        } catch (ParserConfigurationException e) {
            e.printStackTrace();
        } catch (SAXException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Any parse exception, including a missing file on first use, leaves bSuccess true, and
        // the on-disk content is then replaced at the next commit. Example: user 10 with a file
        // whose root is User0 gets a new empty User10 tree. If no builder could be made, mDoc
        // stays null, so reads return defaults and writes only print their exception.
        if (bSuccess && (mDocBuilder != null)) {
            mDoc = mDocBuilder.newDocument();
            if (mDoc != null) {
                Element rootElement = (Element)mDoc.createElement("User"+String.valueOf(mUserId));
                mDoc.appendChild(rootElement);
            }
        }
    }

    /**
     * Returns true only for a non-null document whose root tag is exactly "User" followed by
     * mUserId, which ties a file to the user it was written for.
     */
    private boolean validate(Document doc) {
        if (DEBUG)  Log.i("MultiUserPreferences", "validate");
        boolean bSuccess = false;
        if (doc != null) {
            Element root = doc.getDocumentElement();
            if (root != null) {
                if (root != null)
                    bSuccess = root.getTagName().equals("User"+String.valueOf(mUserId));
            }
        }
        return bSuccess;
    }

    /**
     * Keeps one element per tag and key. The first element under the tag whose key attribute
     * matches is removed from the root, then a new element carrying the key and the value as text
     * is appended at the end. Any exception is printed and the write is skipped, and nothing
     * reaches disk until commit.
     */
    public void writeElement(String tag, String key, String value) {
        if (DEBUG)  Log.i("MultiUserPreferences", "writeElement");
        try {
            Element rootElement = mDoc.getDocumentElement();
            NodeList nodeList = mDoc.getElementsByTagName(tag);
            for (int i = 0; i < nodeList.getLength(); i++) {
                Element elem = (Element)nodeList.item(i);
                if (elem.getAttribute("key").equals(key)) {
                    rootElement.removeChild(elem);
                    // The NodeList is live, so the loop stops right after removal rather than
                    // letting the indexes shift.
                    break;
                }
            }
            Element elem = (Element)mDoc.createElement(tag);
            rootElement.appendChild(elem);
            elem.setAttribute("key", key);
            elem.setTextContent(value);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Uses the same replace-then-append scheme as writeElement, but each value becomes its own
     * Item child in iteration order. An empty set leaves an element with no Item children, which
     * readElementSet reports as null.
     */
    public void writeElementSet(String tag, String key, Set<String> values) {
        if (DEBUG)  Log.i("MultiUserPreferences", "writeElement");
        try {
            Element rootElement = mDoc.getDocumentElement();
            NodeList nodeList = mDoc.getElementsByTagName(tag);
            for (int i = 0; i < nodeList.getLength(); i++) {
                Element elem = (Element)nodeList.item(i);
                if (elem.getAttribute("key").equals(key)) {
                    rootElement.removeChild(elem);
                    break;
                }
            }
            Element elem = (Element)mDoc.createElement(tag);
            rootElement.appendChild(elem);
            elem.setAttribute("key", key);
            Iterator<String> it = values.iterator();
            while (it.hasNext()) {
                String value = it.next();
                Element subElem = (Element)mDoc.createElement("Item");
                subElem.setTextContent(value);
                elem.appendChild(subElem);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the text of the first element under the tag with a matching key. It returns null
     * when none matches or the lookup throws, and the typed getters turn that null into their
     * default.
     */
    public String readElement(String tag, String key) {
        if (DEBUG)  Log.i("MultiUserPreferences", "readElement");
        String ret = null;
        try {
            NodeList nodeList = mDoc.getElementsByTagName(tag);
            if(nodeList != null) {
                for (int i = 0; i < nodeList.getLength(); i++) {
                    Element elem = (Element)nodeList.item(i);
                    if (elem.getAttribute("key").equals(key)) {
                        ret = elem.getTextContent();
                        break;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }

    public Set<String> readElementSet(String tag, String key) {
        if (DEBUG)  Log.i("MultiUserPreferences", "readElementSet");
        Set<String> ret = new HashSet<String>();
        try {
            // Parses the file on disk instead of using mDoc, so sets written since the last commit
            // are not visible yet.
            Document doc = mDocBuilder.parse(mUserDataXml);
            NodeList nodeList = doc.getElementsByTagName(tag);
            // Unlike readElement, this loop does not stop at the first match. Item values from
            // every matching element are merged, and the HashSet drops duplicates and the stored
            // order.
            for (int i = 0; i < nodeList.getLength(); i++) {
                Element elem = (Element)nodeList.item(i);
                if (elem.getAttribute("key").equals(key)) {
                    NodeList subNodeList = elem.getElementsByTagName("Item");
                    for (int j=0; j < subNodeList.getLength(); j++) {
                        Node subNode = (Node)subNodeList.item(j);
                        String value = subNode.getTextContent();
                        ret.add(value);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // An empty result becomes null so getStringSet can tell "nothing stored" apart from a
        // stored set and fall back to its default.
        if (ret.size() <= 0) {
            ret = null;
        }
        return ret;
    }

    public int getInt(String key, int defValue) {
        int ret = defValue;
        String store = null;
        if (isSupportMum && (mContext != null)) {
            store = readElement("Int", key);
            if (store != null) {
                // Stored text is parsed as a decimal int. Text that is not a valid int throws
                // NumberFormatException to the caller.
                ret = Integer.valueOf(store).intValue();
            }
        } else if (mPrefs != null) {
            ret = mPrefs.getInt(key, defValue);
        }
        return ret;
    }

    public void putInt(String key, int value) {
        if (isSupportMum && (mContext != null)) {
            // Only the in-memory document changes here; the value reaches the file at commit.
            writeElement("Int", key, String.valueOf(value));
        } else if (mEditor != null) {
            mEditor.putInt(key,value);
        }
    }

    public boolean getBoolean(String key, boolean defValue) {
        boolean ret = defValue;
        String store = null;
        if (isSupportMum && (mContext != null)) {
            store = readElement("Boolean", key);
            if (store != null) {
                // Booleans are stored as "1" or "0". Any other stored text reads as false rather
                // than as the default.
                ret = store.equals("1");
            }
        } else if (mPrefs != null) {
            ret = mPrefs.getBoolean(key, defValue);
        }
        return ret;
    }

    public void putBoolean(String key, boolean value) {
        if (isSupportMum && (mContext != null)) {
            writeElement("Boolean", key, value ? "1" : "0");
        } else if (mEditor != null) {
            mEditor.putBoolean(key,value);
        }
    }

    public String getString(String key, String defValue) {
        String ret = defValue;
        String store = null;
        if (isSupportMum && (mContext != null)) {
            store = readElement("String", key);
            if (store != null) {
                ret = store;
            }
        } else if (mPrefs != null) {
            ret = mPrefs.getString(key, defValue);
        }
        return ret;
    }

    public void putString(String key, String value) {
        if (isSupportMum && (mContext != null)) {
            writeElement("String", key, value);
        } else if (mEditor != null) {
            mEditor.putString(key,value);
        }
    }

    public Set<String> getStringSet(String key, Set<String> defValue) {
        Set<String> ret = defValue;
        Set<String> store = null;
        if (isSupportMum && (mContext != null)) {
            store = readElementSet("StringSet", key);
            if (store != null) {
                ret = store;
            }
        } else if (mPrefs != null) {
            ret = mPrefs.getStringSet(key, defValue);
        }
        return ret;
    }

    public void putStringSet(String key, Set<String> values) {
        if (isSupportMum && (mContext != null)) {
            writeElementSet("StringSet", key, values);
        } else if (mEditor != null) {
            mEditor.putStringSet(key,values);
        }
    }

    /**
     * Replaces the XML tree with an empty root for this user and schedules removal of all
     * SharedPreferences values. The file on disk is untouched until commit.
     */
    public void clear() {
        if (isSupportMum && (mDoc != null)) {
            mDoc = mDocBuilder.newDocument();
            Element rootElement = mDoc.createElement("User"+String.valueOf(mUserId));
            mDoc.appendChild(rootElement);
        }
        if (mEditor != null) {
            mEditor.clear();
        }
    }

    public void commit() {
        if (DEBUG)  Log.i("MultiUserPreferences", "commit");
        if (isSupportMum) {
            FileOutputStream fileOut = null;
            try {
                TransformerFactory transformerFactory = TransformerFactory.newInstance();
                Transformer transformer = transformerFactory.newTransformer();
                // Opening the stream truncates the file. The whole DOM is then written as UTF-8
                // with indentation, so each commit rewrites every stored value.
                fileOut = new FileOutputStream(mUserDataXml);
                transformer.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
                transformer.setOutputProperty(OutputKeys.INDENT, "yes");
                DOMSource source = new DOMSource(mDoc);
                StreamResult result = new StreamResult(fileOut);
                transformer.transform(source, result);
            } catch (IOException e) {
                e.printStackTrace();
            } catch (TransformerConfigurationException e) {
                e.printStackTrace();
            } catch (TransformerException e) {
                e.printStackTrace();
            } finally {
                // The stream is closed even when the transform throws.
                if (fileOut != null) {
                    try {
                        fileOut.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        // mEditor exists only in SharedPreferences mode, where commit writes synchronously.
        if (mEditor != null) {
            mEditor.commit();
        }
    }

    /**
     * Deletes only the regular file of the given user and leaves the pen-window file. Open
     * instances keep their in-memory tree, so a later commit from one of them writes the file
     * again.
     */
    public void removeUserData(int userId)
    {
        if (DEBUG)  Log.i("MultiUserPreferences", "removeUserData - userId : "+String.valueOf(userId));
        File userFile = new File(mContext.getFilesDir().getPath() + "/userfile_"+String.valueOf(userId));
        if (userFile.exists())
        {
            userFile.delete();
        }
    }

    /**
     * Deletes both files of the given user and skips any that do not exist.
     */
    public void removeAllUserData(int userId)
    {
        if (DEBUG)  Log.i("MultiUserPreferences", "removeAllUserData - userId : "+String.valueOf(userId));
        File userFile = new File(mContext.getFilesDir().getPath() + "/userfile_"+String.valueOf(userId));
        if (userFile.exists())
        {
            userFile.delete();
        }

        File userFileForPenWindow = new File(mContext.getFilesDir().getPath() + "/userfile_for_penwindow_"+String.valueOf(userId));
        if (userFileForPenWindow.exists())
        {
            userFileForPenWindow.delete();
        }
    }
}

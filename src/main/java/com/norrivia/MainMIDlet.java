/*
 * Keeps the app's shared objects and its saved login in one record store. The constructor puts the
 * display, GUI controller, network helpers and navigator into static fields that other classes
 * reach directly. startApp reads record 1 as login data and record 2 as stored entries. If that
 * read fails, createRMS writes defaults and shows the login screen. pauseApp and destroyApp write
 * both records back, and exit runs destroyApp before notifyDestroyed.
 */
package com.norrivia;

import gui.control.GUIControler;

import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreNotFoundException;
import javax.microedition.rms.RecordStoreNotOpenException;

import unnamed.ChatRequestTask;
import unnamed.NetworkThread;
import unnamed.ScreenNavigator;
import unnamed.StoredEntry;

import util.LoginData;
import util.NetThread;
import util.rms.RMSUtil;

public class MainMIDlet extends MIDlet {
    public static Display dis;
    public static GUIControler GUI;
    public static NetThread NET;
    public static ScreenNavigator navigator;
    public static ChatRequestTask chat;
    public static NetworkThread rooms;
    public static final String RMS = "logindata";

    /**
     * Each static field is reassigned here, so the fields hold the objects of the most recently
     * constructed MIDlet.
     */
    public MainMIDlet() {
        dis = Display.getDisplay(this);
        GUI = new GUIControler(this);
        NET = new NetThread();
        navigator = new ScreenNavigator(this);
        chat = new ChatRequestTask();
        rooms = new NetworkThread();
    }

    protected void destroyApp(boolean arg0) throws MIDletStateChangeException {
        writeRMS();
    }

    protected void pauseApp() {
        writeRMS();
    }

    protected void startApp() throws MIDletStateChangeException {
        openRMS();
    }

    public final void openRMS() {
        // A new empty Vector is set before reading, so the list starts empty on both the stored
        // path and the createRMS fallback.
        StoredEntry.items = new Vector();
        try {
            RecordStore rs = RMSUtil.openERMS(RMS);
            byte[] b = rs.getRecord(1);
            StoredEntry.loadItems(rs.getRecord(2));
            rs.closeRecordStore();
            rs = null;
            // Login data is decoded only after the store is closed. Any exception from opening,
            // reading, decoding, showing the loading screen or the sync call sends control to
            // createRMS.
            LoginData.decode(b);
            b = null;
            ScreenNavigator.showLoading();
            chat.requestSync();
        } catch (Exception e) {
            // No stored login yet: create the default record and show the login form
            this.createRMS();
        }
    }

    public final void createRMS() {
        RecordStore rs = RMSUtil.openARMS(RMS);
        try {
            // These are the default login values written when no usable record exists.
            LoginData.UID = "-1";
            LoginData.PASSWORD = "0";
            LoginData.NAME = "Unknown";
            byte[] b = LoginData.encode();
            // In a new store the first addRecord gets ID 1 and the second gets ID 2. openRMS reads
            // those IDs and writeRMS overwrites them.
            rs.addRecord(b, 0, b.length);
            b = StoredEntry.toEmptyBytes();
            rs.addRecord(b, 0, b.length);
            rs.closeRecordStore();
            rs = null;
            b = null;
            navigator.showLogin();
        } catch (RecordStoreNotOpenException e) {
            e.printStackTrace();
        } catch (RecordStoreException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public final void writeRMS() {
        try {
            RecordStore rs = RMSUtil.openERMS(RMS);
            byte[] b = LoginData.encode();
            // setRecord only replaces existing records, so this needs records 1 and 2 from
            // createRMS. Any failure is caught and the save is skipped silently.
            rs.setRecord(1, b, 0, b.length);
            b = StoredEntry.saveItems();
            rs.setRecord(2, b, 0, b.length);
            rs.closeRecordStore();
            rs = null;
            b = null;
        } catch (Exception e) {

        }
    }

    public final void delRMS() {
        try {
            RecordStore.deleteRecordStore(RMS);
        } catch (RecordStoreNotFoundException e) {
            e.printStackTrace();
        } catch (RecordStoreException e) {
            e.printStackTrace();
        }
    }

    public void exit() {
        System.gc();
        try {
            // Data is saved through destroyApp before the MIDlet reports itself destroyed.
            destroyApp(false);
        } catch (MIDletStateChangeException e) {
            e.printStackTrace();
        }
        notifyDestroyed();
    }
}

package com.elrilia.qtron.android.Offline;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.google.firebase.crash.FirebaseCrash;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.ValueEventListener;
import com.elrilia.qtron.android.GlobalApplication;
import com.elrilia.qtron.android.R;

import java.io.IOException;
import java.io.OutputStream;
import java.net.Socket;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Offline mode: talks to the home controller (the tab) over the home Wi-Fi. Each switch command
 * (a toggle or dimableToggle that becomes 1) under the user's rooms and water sprinklers is sent
 * to it as one line "<firebase path>=<value>".
 */
public class SocketCommunicationService extends Service {
    private ExecutorService sender = Executors.newSingleThreadExecutor();
    private Map<DatabaseReference, ValueEventListener> listeners = new HashMap<>();
    private Map<String, Object> toggles = new HashMap<>();
    private Socket socket;
    private String userID;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        userID = GlobalApplication.mAuth.getCurrentUser().getUid();
        final String host = getString(R.string.tab_host);
        final int port = Integer.parseInt(getString(R.string.tab_port));
        sender.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    socket = new Socket(host, port);
                } catch (IOException e) {
                    reportError(e);
                }
            }
        });
        listen("rooms/" + userID);
        listen("waterSprinkler/" + userID);
    }

    private void listen(final String path) {
        DatabaseReference ref = GlobalApplication.firebaseRef.child(path);
        listeners.put(ref, ref.addValueEventListener(new ValueEventListener() {
            boolean first = true;

            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                sendNewCommands(dataSnapshot, path, first);
                first = false;
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                reportError(databaseError.toException());
            }
        }));
    }

    /** Sends the toggles under this snapshot that have become 1 since the last time (none on the first read). */
    private void sendNewCommands(DataSnapshot snapshot, String path, boolean first) {
        for (DataSnapshot child : snapshot.getChildren()) {
            String childPath = path + "/" + child.getKey();
            if (child.getKey().equals("toggle") || child.getKey().equals("dimableToggle")) {
                Object previous = toggles.put(childPath, child.getValue());
                if (!first && Long.valueOf(1).equals(child.getValue()) && !child.getValue().equals(previous)) {
                    send(childPath + "=" + child.getValue());
                }
            } else {
                sendNewCommands(child, childPath, first);
            }
        }
    }

    private void send(final String line) {
        sender.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    OutputStream out = socket.getOutputStream();
                    out.write((line + "\n").getBytes("UTF-8"));
                    out.flush();
                } catch (Exception e) {
                    reportError(e);
                }
            }
        });
    }

    private void reportError(Exception e) {
        FirebaseCrash.report(e);
        GlobalApplication.firebaseRef.child("notification").child("error").child(userID).child(String.valueOf(System.currentTimeMillis())).setValue(e.getMessage());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        for (Map.Entry<DatabaseReference, ValueEventListener> entry : listeners.entrySet()) {
            entry.getKey().removeEventListener(entry.getValue());
        }
        sender.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    if (socket != null) {
                        socket.close();
                    }
                } catch (IOException e) {
                    FirebaseCrash.report(e);
                }
            }
        });
        sender.shutdown();
    }
}

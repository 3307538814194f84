// Stand-in for the Herewhite whiteboard SDK's com.herewhite.sdk.Room: a room whose scenes, images and page live in memory, shared by every Room of the same uuid in this process; converted PPT pages come from the backend replacement.
package com.herewhite.sdk;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.herewhite.sdk.domain.ImageInformation;
import com.herewhite.sdk.domain.PptPage;
import com.herewhite.sdk.domain.MemberState;
import com.herewhite.sdk.domain.Point;
import com.herewhite.sdk.domain.Promise;
import com.herewhite.sdk.domain.RectangleConfig;
import com.herewhite.sdk.domain.RoomState;
import com.herewhite.sdk.domain.SDKError;
import com.herewhite.sdk.domain.Scene;
import com.herewhite.sdk.domain.SceneState;
import com.herewhite.sdk.domain.ViewMode;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.telnerel.framelibrary.service.BaseService;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class Room {
    private static final Map<String, Board> BOARDS = new HashMap<>();

    private static class Board {
        final List<Scene> scenes = new ArrayList<>();
        final Map<String, List<ImageInformation>> images = new HashMap<>();
        final Map<String, String> imageUrls = new HashMap<>();
        final List<Room> members = new ArrayList<>();
        int index;

        Board() {
            scenes.add(new Scene("init", null));
        }

        String path() {
            return "/" + scenes.get(index).getName();
        }
    }

    private final Board board;
    private final WhiteBroadView view;
    private final WhiteSdkConfiguration configuration;
    private final RoomCallbacks callbacks;
    private final MemberState memberState = new MemberState();
    private ViewMode viewMode = ViewMode.Freedom;
    private long timeDelay;
    private double centerX, centerY, scale = 1;

    Room(String uuid, WhiteBroadView view, WhiteSdkConfiguration configuration, RoomCallbacks callbacks) {
        this.view = view;
        this.configuration = configuration;
        this.callbacks = callbacks;
        memberState.setCurrentApplianceName("pencil");
        memberState.setStrokeColor(new int[]{0, 0, 0});
        memberState.setStrokeWidth(4);
        synchronized (BOARDS) {
            Board b = BOARDS.get(uuid);
            if (b == null) {
                b = new Board();
                BOARDS.put(uuid, b);
            }
            board = b;
            board.members.add(this);
        }
    }

    /** The scenes that converted PPT tasks put into the room on the backend replacement (GET stub/white/scenes). */
    static List<Scene> storedScenes(String uuid) {
        List<Scene> scenes = new ArrayList<>();
        try (Response r = new OkHttpClient().newCall(new Request.Builder().url(BaseService.BaseUrl + "stub/white/scenes?uuid=" + uuid).build()).execute()) {
            for (JsonElement e : new Gson().fromJson(r.body().string(), JsonObject.class).getAsJsonArray("data")) {
                JsonObject o = e.getAsJsonObject();
                scenes.add(new Scene(o.get("name").getAsString(), new PptPage(o.get("src").getAsString(), o.get("width").getAsDouble(), o.get("height").getAsDouble())));
            }
        } catch (Exception e) {
            // no backend reachable: the room keeps the scenes it has
        }
        return scenes;
    }

    void addScenes(List<Scene> stored) {
        synchronized (BOARDS) {
            for (Scene scene : stored) {
                boolean known = false;
                for (Scene s : board.scenes) known |= s.getName().equals(scene.getName());
                if (!known) board.scenes.add(scene);
            }
        }
    }

    private static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }

    private SceneState sceneState() {
        return new SceneState(board.path(), board.index);
    }

    private void scenesChanged() {
        final SceneState state = sceneState();
        for (final Room room : board.members) {
            new Handler(Looper.getMainLooper()).postDelayed(() -> room.callbacks.onRoomStateChanged(new RoomState(null, state)),
                    room == this ? 0 : room.timeDelay);
        }
    }

    private boolean writable() {
        return board.members.contains(this);
    }

    public void setMemberState(MemberState change) {
        synchronized (BOARDS) {
            boolean changed = false;
            if (change.getCurrentApplianceName() != null && !change.getCurrentApplianceName().equals(memberState.getCurrentApplianceName())) {
                memberState.setCurrentApplianceName(change.getCurrentApplianceName());
                changed = true;
            }
            if (change.getStrokeColor() != null && !Arrays.equals(change.getStrokeColor(), memberState.getStrokeColor())) {
                memberState.setStrokeColor(change.getStrokeColor());
                changed = true;
            }
            if (change.getStrokeWidth() != null && !change.getStrokeWidth().equals(memberState.getStrokeWidth())) {
                memberState.setStrokeWidth(change.getStrokeWidth());
                changed = true;
            }
            if (changed) {
                final MemberState copy = new MemberState();
                copy.setCurrentApplianceName(memberState.getCurrentApplianceName());
                copy.setStrokeColor(memberState.getStrokeColor());
                copy.setStrokeWidth(memberState.getStrokeWidth());
                post(() -> callbacks.onRoomStateChanged(new RoomState(copy, null)));
            }
        }
    }

    /**
     * Empty body, so the board keeps taking input; in the SDK, passing true stops the user from
     * drawing on or moving the whiteboard.
     */
    public void disableOperations(boolean disable) {
    }

    public void setViewMode(ViewMode viewMode) {
        this.viewMode = viewMode;
    }

    /**
     * Here the delay only postpones the scene-change callbacks that other members of the board
     * receive (see scenesChanged). In the SDK, it delays how remote changes are shown in this
     * room.
     */
    public void setTimeDelay(int seconds) {
        timeDelay = seconds * 1000L;
    }

    public Scene[] getScenes() {
        synchronized (BOARDS) {
            return board.scenes.toArray(new Scene[0]);
        }
    }

    public SceneState getSceneState() {
        synchronized (BOARDS) {
            return sceneState();
        }
    }

    public void getSceneState(final Promise<SceneState> promise) {
        final SceneState state = getSceneState();
        post(() -> promise.then(state));
    }

    public void setSceneIndex(final int index, final Promise<Boolean> promise) {
        synchronized (BOARDS) {
            if (index < 0 || index >= board.scenes.size() || !writable()) {
                post(() -> promise.catchEx(new SDKError("cannot set scene index " + index)));
                return;
            }
            board.index = index;
            scenesChanged();
            post(() -> promise.then(true));
        }
    }

    private void step(int delta) {
        synchronized (BOARDS) {
            int next = board.index + delta;
            if (writable() && next >= 0 && next < board.scenes.size()) {
                board.index = next;
                scenesChanged();
            }
        }
    }

    public void pptNextStep() {
        step(1);
    }

    public void pptPreviousStep() {
        step(-1);
    }

    public void removeScenes(String path) {
        synchronized (BOARDS) {
            if (!writable()) {
                return;
            }
            String current = board.path();
            for (int i = board.scenes.size() - 1; i >= 0; i--) {
                String scenePath = "/" + board.scenes.get(i).getName();
                if ("/".equals(path) || scenePath.equals(path)) {
                    board.scenes.remove(i);
                    board.images.remove(scenePath);
                }
            }
            if (board.scenes.isEmpty()) {
                board.scenes.add(new Scene("init", null));
            }
            int stay = -1;
            for (int i = 0; i < board.scenes.size(); i++) {
                if (("/" + board.scenes.get(i).getName()).equals(current)) {
                    stay = i;
                }
            }
            board.index = stay >= 0 ? stay : Math.min(board.index, board.scenes.size() - 1);
            scenesChanged();
        }
    }

    public void cleanScene(boolean retainPpt) {
        synchronized (BOARDS) {
            if (writable()) {
                List<ImageInformation> removed = board.images.remove(board.path());
                if (removed != null) {
                    for (ImageInformation image : removed) {
                        board.imageUrls.remove(image.getUuid());
                    }
                }
                if (!retainPpt) {
                    board.scenes.set(board.index, new Scene(board.scenes.get(board.index).getName(), null));
                }
            }
        }
    }

    public void insertImage(ImageInformation image) {
        synchronized (BOARDS) {
            if (writable()) {
                List<ImageInformation> list = board.images.get(board.path());
                if (list == null) {
                    list = new ArrayList<>();
                    board.images.put(board.path(), list);
                }
                list.add(image);
            }
        }
    }

    /**
     * Only records the URL against the image's uuid. In the SDK, this call replaces the image's
     * placeholder on the board with the uploaded picture.
     */
    public void completeImageUpload(String uuid, String src) {
        synchronized (BOARDS) {
            for (List<ImageInformation> list : board.images.values()) {
                for (ImageInformation image : list) {
                    if (image.getUuid().equals(uuid)) {
                        board.imageUrls.put(uuid, src);
                    }
                }
            }
        }
    }

    private double viewSize(boolean width) {
        float density = view.getResources().getDisplayMetrics().density;
        return (width ? view.getWidth() : view.getHeight()) / density;
    }

    public void moveCameraToContainer(RectangleConfig rect) {
        if (viewMode == ViewMode.Broadcaster) {
            synchronized (BOARDS) {
                for (Room room : board.members) {
                    if (room != this && room.viewMode == ViewMode.Follower) {
                        room.moveCameraToContainer(rect);
                    }
                }
            }
        }
        centerX = rect.getOriginX() + rect.getWidth() / 2;
        centerY = rect.getOriginY() + rect.getHeight() / 2;
        double w = viewSize(true), h = viewSize(false);
        if (w > 0 && h > 0 && rect.getWidth() > 0 && rect.getHeight() > 0) {
            scale = configuration.clampScale(Math.min(w / rect.getWidth(), h / rect.getHeight()));
        }
    }

    public void convertToPointInWorld(double x, double y, final Promise<Point> promise) {
        final Point point = new Point((x - viewSize(true) / 2) / scale + centerX, (y - viewSize(false) / 2) / scale + centerY);
        post(() -> promise.then(point));
    }

    /**
     * Only removes this room from the board, with no callback. The stub never calls onPhaseChanged
     * or the other connection callbacks, while the SDK reports phase changes as the room
     * disconnects.
     */
    public void disconnect() {
        synchronized (BOARDS) {
            board.members.remove(this);
        }
    }
}

/*
 * Everything lives in memory and reset rebuilds it from the seed file, so unlike the real service
 * nothing outlives the JVM. Seeded users and items get made-up times that start two days back and
 * run ten minutes apart, because tick adds 600000 ms while seeding; later items follow the wall
 * clock.
 */
package com.selrotix.standin;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.time.Instant;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.UUID;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import javax.imageio.ImageIO;
import java.awt.image.BufferedImage;

import org.codehaus.jackson.map.ObjectMapper;

/**
 * State of the server stand-in, all in memory: users, follows, mutes, posts and messages (with
 * their replies, reposts, deletes, mentions, hashtags, links), stars, files, channels and push
 * registrations; answers the REST API from it in the {meta, data} envelope.
 */
final class Store {
    static final String API = "https://alpha-api.app.net/stream/0";
    static final ObjectMapper JSON = new ObjectMapper();
    private static final Pattern TOKENS = Pattern.compile(
            "(https?://[^\\s<>\"]*[^\\s<>\".,;:!?)])|(?<!\\w)@(\\w+)|(?<!\\w)#(\\w+)");
    private static final Pattern USERNAME = Pattern.compile("\\w{1,20}");

    static final class User {
        String id, username, name, description = "", timezone = "UTC", locale = "en_US", password;
        long createdAt;
    }

    /** A post, or a message when channelId is set. */
    static final class Item {
        String id, userId, text, html, replyTo, threadId, repostOf, channelId;
        long createdAt;
        boolean deleted;
        List<Object> annotations = new ArrayList<>(), links = new ArrayList<>();
        List<String> mentions = new ArrayList<>(), tags = new ArrayList<>();
    }

    /** A follow, mute or star: from a user to a user or post, with its own paging id. */
    static final class Rel {
        final long id;
        final String from, to;

        Rel(long id, String from, String to) {
            this.id = id;
            this.from = from;
            this.to = to;
        }
    }

    static final class FileRec {
        String id, token, mime;
        byte[] bytes;
        int width, height;
    }

    static final class Channel {
        String id, ownerId;
        List<String> writers = new ArrayList<>();
        Map<String, Long> read = new HashMap<>();

        Set<String> members() {
            Set<String> s = new HashSet<>(writers);
            s.add(ownerId);
            return s;
        }
    }

    /** Bytes served as they are (images, uploaded files). */
    static final class Blob {
        final String mime;
        final byte[] bytes;

        Blob(String mime, byte[] bytes) {
            this.mime = mime;
            this.bytes = bytes;
        }
    }

    /** An error answer: HTTP status and JSON body. */
    static final class ApiError extends RuntimeException {
        final int status;
        final Object body;

        ApiError(int status, Object body) {
            super(String.valueOf(body));
            this.status = status;
            this.body = body;
        }
    }

    private long nextId = 1000, clock;
    private boolean seeding;
    final Map<String, User> users = new LinkedHashMap<>();
    final TreeMap<Long, Item> posts = new TreeMap<>(), messages = new TreeMap<>();
    final List<Rel> follows = new ArrayList<>(), mutes = new ArrayList<>(), stars = new ArrayList<>();
    final Map<String, FileRec> files = new HashMap<>();
    final Map<String, Channel> channels = new LinkedHashMap<>();
    final Map<String, String> push = new LinkedHashMap<>();

    @SuppressWarnings("unchecked")
    Store(File seed) throws IOException {
        Map<String, Object> s = JSON.readValue(seed, Map.class);
        clock = System.currentTimeMillis() - 2 * 86400000L;
        seeding = true;
        for (Map<String, Object> u : (List<Map<String, Object>>) s.get("users")) {
            User x = account((String) u.get("username"), null);
            x.name = (String) u.getOrDefault("name", x.name);
            x.description = (String) u.getOrDefault("description", "");
            x.timezone = (String) u.getOrDefault("timezone", x.timezone);
            x.locale = (String) u.getOrDefault("locale", x.locale);
        }
        for (List<String> f : (List<List<String>>) s.getOrDefault("follows", List.of())) {
            follows.add(new Rel(++nextId, byName(f.get(0)).id, byName(f.get(1)).id));
        }
        for (List<String> m : (List<List<String>>) s.getOrDefault("mutes", List.of())) {
            mutes.add(new Rel(++nextId, byName(m.get(0)).id, byName(m.get(1)).id));
        }
        Map<String, String> keys = new HashMap<>();
        for (Map<String, Object> p : (List<Map<String, Object>>) s.get("posts")) {
            User u = byName((String) p.get("user"));
            Item it = p.containsKey("repost_of")
                    ? repost(u, posts.get(Long.valueOf(keys.get(p.get("repost_of")))))
                    : add(u, (String) p.get("text"), keys.get(p.get("reply_to")),
                            (List<Object>) p.get("annotations"), null);
            keys.put((String) p.get("key"), it.id);
        }
        for (List<String> st : (List<List<String>>) s.getOrDefault("stars", List.of())) {
            stars.add(new Rel(++nextId, byName(st.get(0)).id, keys.get(st.get(1))));
        }
        for (Map<String, Object> c : (List<Map<String, Object>>) s.getOrDefault("channels", List.of())) {
            List<User> dest = new ArrayList<>();
            for (String w : (List<String>) c.get("writers")) {
                dest.add(byName(w));
            }
            Channel ch = pmChannel(byName((String) c.get("owner")), dest);
            for (Map<String, String> m : (List<Map<String, String>>) c.get("messages")) {
                add(byName(m.get("user")), m.get("text"), null, null, ch);
            }
        }
        seeding = false;
    }

    // ---- state changes ----

    private String newId() {
        return String.valueOf(++nextId);
    }

    private long tick() {
        clock = seeding ? clock + 600000L : Math.max(clock + 1000L, System.currentTimeMillis());
        return clock;
    }

    /** Finds the user or makes the account (sign-in's first login). */
    User account(String username, String password) {
        User u = byName(username);
        if (u == null) {
            u = new User();
            u.id = newId();
            u.username = username;
            u.name = username;
            u.password = password;
            u.createdAt = tick();
            users.put(u.id, u);
        }
        return u;
    }

    /**
     * A real OAuth access token is random, but this one is "tok_" plus the lower-cased username,
     * and byToken turns it back into the user by a case-insensitive name lookup. Any user's token
     * can therefore be worked out from the name alone.
     */
    static String tokenOf(User u) {
        return "tok_" + u.username.toLowerCase();
    }

    @SuppressWarnings("unchecked")
    Item add(User u, String text, String replyTo, List<Object> annotations, Channel ch) {
        if (text == null) {
            throw err(400, "Missing text");
        }
        TreeMap<Long, Item> all = ch == null ? posts : messages;
        Item it = new Item();
        it.id = newId();
        it.userId = u.id;
        it.createdAt = tick();
        it.channelId = ch == null ? null : ch.id;
        it.text = text.replace("{post_id}", it.id);
        Item parent = replyTo == null ? null : all.get(Long.valueOf(replyTo));
        it.replyTo = parent == null ? null : parent.id;
        it.threadId = parent == null ? it.id : parent.threadId;
        for (Object a : annotations == null ? List.of() : annotations) {
            it.annotations.add(annotation((Map<String, Object>) a));
        }
        it.html = html(it.text, it);
        all.put(Long.valueOf(it.id), it);
        return it;
    }

    @SuppressWarnings("unchecked")
    private Map<String, Object> annotation(Map<String, Object> a) {
        Object type = a.get("type");
        Map<String, Object> v = a.get("value") instanceof Map
                ? new LinkedHashMap<>((Map<String, Object>) a.get("value")) : new LinkedHashMap<>();
        if (v.size() == 1 && v.get("values") instanceof Map) {
            v = new LinkedHashMap<>((Map<String, Object>) v.get("values"));
        }
        if (v.get("+net.app.core.file") instanceof Map) {
            Map<String, Object> ref = (Map<String, Object>) v.get("+net.app.core.file");
            FileRec f = files.get(String.valueOf(ref.get("file_id")));
            if (f == null || !f.token.equals(ref.get("file_token"))) {
                throw err(400, "Unknown file or file token");
            }
            v = map("type", "photo", "url", fileUrl(f), "width", f.width, "height", f.height);
        }
        if ("net.app.core.geolocation".equals(type)) {
            for (String k : List.of("latitude", "longitude")) {
                if (v.get(k) != null) {
                    v.put(k, Double.valueOf(v.get(k).toString()));
                }
            }
        }
        return map("type", type, "value", v);
    }

    /** html of text with spans for mentions and hashtags and anchors for links; fills the item's entities. */
    private String html(String text, Item it) {
        StringBuilder h = new StringBuilder();
        Matcher m = TOKENS.matcher(text);
        int last = 0;
        while (m.find()) {
            h.append(esc(text.substring(last, m.start())));
            String g = m.group();
            if (m.group(1) != null) {
                h.append("<a href=\"").append(esc(g)).append("\">").append(esc(g)).append("</a>");
                if (it != null) {
                    it.links.add(map("text", g, "url", g, "pos", m.start(), "len", g.length()));
                }
            } else if (m.group(2) != null && byName(m.group(2)) != null) {
                h.append("<span>").append(esc(g)).append("</span>");
                if (it != null) {
                    it.mentions.add(byName(m.group(2)).id);
                }
            } else if (m.group(3) != null) {
                h.append("<span>").append(esc(g)).append("</span>");
                if (it != null) {
                    it.tags.add(m.group(3));
                }
            } else {
                h.append(esc(g));
            }
            last = m.end();
        }
        return h.append(esc(text.substring(last))).toString().replace("\n", "<br>");
    }

    private static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private Item repost(User u, Item orig) {
        for (Item p : posts.values()) {
            if (!p.deleted && orig.id.equals(p.repostOf) && p.userId.equals(u.id)) {
                return p;
            }
        }
        Item it = new Item();
        it.id = newId();
        it.userId = u.id;
        it.createdAt = tick();
        it.text = orig.text;
        it.html = orig.html;
        it.threadId = it.id;
        it.repostOf = orig.id;
        posts.put(Long.valueOf(it.id), it);
        return it;
    }

    /** The PM channel of owner and destinations, made when none has exactly these members. */
    Channel pmChannel(User owner, List<User> dest) {
        Set<String> members = new HashSet<>();
        members.add(owner.id);
        dest.forEach(u -> members.add(u.id));
        for (Channel c : channels.values()) {
            if (c.members().equals(members)) {
                return c;
            }
        }
        Channel c = new Channel();
        c.id = newId();
        c.ownerId = owner.id;
        members.remove(owner.id);
        dest.forEach(u -> {
            if (members.remove(u.id)) {
                c.writers.add(u.id);
            }
        });
        channels.put(c.id, c);
        return c;
    }

    // ---- lookups ----

    User byName(String name) {
        for (User u : users.values()) {
            if (u.username.equalsIgnoreCase(name)) {
                return u;
            }
        }
        return null;
    }

    User byToken(String token) {
        return token != null && token.startsWith("tok_") ? byName(token.substring(4)) : null;
    }

    /** A user ref of the API: "me", "@name", an id, or a plain name. */
    private User ref(String r, User me) {
        User u = r.equals("me") ? me : r.startsWith("@") ? byName(r.substring(1)) : users.get(r);
        if (u == null && !r.equals("me")) {
            u = byName(r);
        }
        if (u == null) {
            throw err(404, "User not found: " + r);
        }
        return u;
    }

    private Item post(String id) {
        Item p = posts.get(Long.valueOf(id));
        if (p == null) {
            throw err(404, "Post not found: " + id);
        }
        return p.repostOf != null ? posts.get(Long.valueOf(p.repostOf)) : p;
    }

    private boolean visible(Item p) {
        return !p.deleted && (p.repostOf == null || !posts.get(Long.valueOf(p.repostOf)).deleted);
    }

    private static boolean has(List<Rel> rels, String from, String to) {
        return rels.stream().anyMatch(r -> r.from.equals(from) && r.to.equals(to));
    }

    private boolean mutedBy(User me, Item p) {
        return me != null && (has(mutes, me.id, p.userId)
                || p.repostOf != null && has(mutes, me.id, posts.get(Long.valueOf(p.repostOf)).userId));
    }

    private List<Item> posts(Predicate<Item> keep) {
        return posts.descendingMap().values().stream().filter(p -> visible(p) && keep.test(p))
                .collect(Collectors.toList());
    }

    static String fileUrl(FileRec f) {
        return API + "/files/" + f.id + "/content";
    }

    // ---- rendering ----

    static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) {
            m.put((String) kv[i], kv[i + 1]);
        }
        return m;
    }

    static ApiError err(int status, String message) {
        return new ApiError(status, map("meta", map("code", status, "error_message", message)));
    }

    private static String iso(long ms) {
        return Instant.ofEpochMilli(ms).truncatedTo(ChronoUnit.SECONDS).toString();
    }

    private static Map<String, Object> one(Object data) {
        return map("meta", map("code", 200, "more", false), "data", data);
    }

    Map<String, Object> user(User u, User me) {
        String self = me == null ? "" : me.id;
        return map("id", u.id, "username", u.username, "name", u.name,
                "description", map("text", u.description, "html", html(u.description, null)),
                "timezone", u.timezone, "locale", u.locale,
                "avatar_image", map("url", API + "/users/" + u.id + "/avatar", "width", 64, "height", 64),
                "cover_image", map("url", API + "/users/" + u.id + "/cover", "width", 320, "height", 120),
                "type", "human", "created_at", iso(u.createdAt),
                "counts", map("following", follows.stream().filter(r -> r.from.equals(u.id)).count(),
                        "followers", follows.stream().filter(r -> r.to.equals(u.id)).count(),
                        "posts", posts.values().stream().filter(p -> !p.deleted && p.userId.equals(u.id)).count(),
                        "stars", stars.stream().filter(r -> r.from.equals(u.id)).count()),
                "follows_you", has(follows, u.id, self), "you_follow", has(follows, self, u.id),
                "you_muted", has(mutes, self, u.id));
    }

    private Map<String, Object> core(Item p, User me) {
        TreeMap<Long, Item> all = p.channelId == null ? posts : messages;
        return map("id", p.id, "text", p.text, "html", p.html, "created_at", iso(p.createdAt),
                "reply_to", p.replyTo, "is_deleted", p.deleted, "thread_id", p.threadId,
                "num_replies", all.values().stream().filter(r -> !r.deleted && p.id.equals(r.replyTo)).count(),
                "user", user(users.get(p.userId), me), "annotations", p.annotations,
                "entities", map("links", p.links));
    }

    Map<String, Object> post(Item p, User me) {
        Map<String, Object> m = core(p, me);
        m.put("num_reposts", posts.values().stream().filter(r -> !r.deleted && p.id.equals(r.repostOf)).count());
        m.put("num_stars", stars.stream().filter(r -> r.to.equals(p.id)).count());
        m.put("you_starred", me != null && has(stars, me.id, p.id));
        if (p.repostOf != null) {
            m.put("repost_of", post(posts.get(Long.valueOf(p.repostOf)), me));
        }
        return m;
    }

    Map<String, Object> message(Item p, User me) {
        Map<String, Object> m = core(p, me);
        m.put("channel_id", p.channelId);
        return m;
    }

    private Item recent(Channel c) {
        return messages.descendingMap().values().stream().filter(m -> !m.deleted && c.id.equals(m.channelId))
                .findFirst().orElse(null);
    }

    private Map<String, Object> channel(Channel c, User me) {
        Item recent = recent(c);
        return map("id", c.id, "type", "net.app.core.pm", "owner", user(users.get(c.ownerId), me),
                "writers", map("user_ids", c.writers),
                "counts", map("messages", messages.values().stream()
                        .filter(m -> !m.deleted && c.id.equals(m.channelId)).count()),
                "has_unread", !recent.userId.equals(me.id) && c.read.getOrDefault(me.id, 0L) < Long.parseLong(recent.id),
                "you_can_edit", c.ownerId.equals(me.id), "you_subscribed", true,
                "recent_message_id", recent.id, "recent_message", message(recent, me));
    }

    /** One page of a newest-first list: since_id/before_id exclusive bounds, count newest kept. */
    private static <T> Map<String, Object> page(List<T> desc, Function<T, Long> pid, Function<T, Object> render,
                                                Map<String, String> q) {
        long since = q.getOrDefault("since_id", "").isEmpty() ? Long.MIN_VALUE : Long.parseLong(q.get("since_id"));
        long before = q.getOrDefault("before_id", "").isEmpty() ? Long.MAX_VALUE : Long.parseLong(q.get("before_id"));
        int count = Math.max(1, Math.min(200, Integer.parseInt(q.getOrDefault("count", "20"))));
        List<T> in = desc.stream().filter(t -> pid.apply(t) > since && pid.apply(t) < before)
                .collect(Collectors.toList());
        List<T> pg = in.subList(0, Math.min(count, in.size()));
        Map<String, Object> meta = map("code", 200, "more", in.size() > count);
        if (!pg.isEmpty()) {
            meta.put("min_id", String.valueOf(pid.apply(pg.get(pg.size() - 1))));
            meta.put("max_id", String.valueOf(pid.apply(pg.get(0))));
        }
        return map("meta", meta, "data", pg.stream().map(render).collect(Collectors.toList()));
    }

    private Map<String, Object> postPage(List<Item> desc, User me, Map<String, String> q) {
        return page(desc, p -> Long.valueOf(p.id), p -> post(p, me), q);
    }

    private Map<String, Object> userPage(List<Rel> rels, boolean from, User me, Map<String, String> q) {
        List<Rel> desc = new ArrayList<>(rels);
        Collections.reverse(desc);
        return page(desc, r -> r.id, r -> user(users.get(from ? r.from : r.to), me), q);
    }

    // ---- the REST API under /stream/0 ----

    @SuppressWarnings("unchecked")
    Object api(String method, String path, Map<String, String> q, byte[] body, String contentType, String token)
            throws IOException {
        User me = byToken(token);
        int n = path.split("/").length;
        String[] s = Arrays.stream(Arrays.copyOf(path.split("/"), 4)).map(x -> x == null ? "" : x)
                .toArray(String[]::new);
        boolean open = method.equals("GET") && (path.equals("posts/stream/global")
                || n == 3 && s[0].equals("users") && (s[2].equals("avatar") || s[2].equals("cover"))
                || n == 3 && s[0].equals("files") && s[2].equals("content"));
        if (me == null && (token != null || !open)) {
            throw err(401, token == null ? "Call requires authentication" : "Invalid token");
        }
        boolean get = method.equals("GET"), post = method.equals("POST"), delete = method.equals("DELETE");
        Map<String, Object> in = post && body.length > 0 && String.valueOf(contentType).startsWith("application/json")
                ? JSON.readValue(body, Map.class) : Map.of();
        if (s[0].equals("posts")) {
            if (n == 1 && post) {
                return one(post(add(me, (String) in.get("text"), (String) in.get("reply_to"),
                        (List<Object>) in.get("annotations"), null), me));
            }
            if (n >= 2 && s[1].equals("stream") && get) {
                if (n == 3 && s[2].equals("global")) {
                    return postPage(posts(p -> !mutedBy(me, p)), me, q);
                }
                boolean unified = n == 3 && s[2].equals("unified"), directed = "1".equals(q.get("include_directed_posts"));
                return postPage(posts(p -> !mutedBy(me, p) && (unified && p.mentions.contains(me.id)
                        || (p.userId.equals(me.id) || has(follows, me.id, p.userId))
                        && (directed || unified || p.repostOf != null || !p.text.startsWith("@") || p.mentions.isEmpty()
                        || p.mentions.get(0).equals(me.id) || has(follows, me.id, p.mentions.get(0))))), me, q);
            }
            if (n == 3 && s[1].equals("tag") && get) {
                return postPage(posts(p -> !mutedBy(me, p) && p.repostOf == null
                        && p.tags.stream().anyMatch(t -> t.equalsIgnoreCase(s[2]))), me, q);
            }
            Item p = posts.get(Long.valueOf(s[1]));
            Item orig = post(s[1]);
            if (n == 2 && get) {
                return one(post(p, me));
            }
            if (n == 2 && delete) {
                if (!p.userId.equals(me.id)) {
                    throw err(403, "Not your post");
                }
                p.deleted = true;
                return one(post(p, me));
            }
            String op = n == 3 ? s[2] : "";
            if (op.equals("replies") && get) {
                return postPage(posts(r -> r.repostOf == null && r.threadId.equals(orig.threadId)), me, q);
            }
            if (op.equals("stars") && get) {
                return userPage(rels(stars, null, orig.id), true, me, q);
            }
            if (op.equals("reposters") && get) {
                return page(posts(r -> orig.id.equals(r.repostOf)), r -> Long.valueOf(r.id),
                        r -> user(users.get(r.userId), me), q);
            }
            if (op.equals("star") && (post || delete)) {
                stars.removeIf(r -> r.from.equals(me.id) && r.to.equals(orig.id));
                if (post) {
                    stars.add(new Rel(++nextId, me.id, orig.id));
                }
                return one(post(orig, me));
            }
            if (op.equals("repost") && post) {
                return one(post(repost(me, orig), me));
            }
            if (op.equals("repost") && delete) {
                posts.values().stream().filter(r -> orig.id.equals(r.repostOf) && r.userId.equals(me.id))
                        .forEach(r -> r.deleted = true);
                return one(post(orig, me));
            }
        } else if (s[0].equals("users")) {
            if (n == 1 && get) {
                List<Object> list = new ArrayList<>();
                for (String id : q.getOrDefault("ids", "").split(",")) {
                    if (users.containsKey(id)) {
                        list.add(user(users.get(id), me));
                    }
                }
                return one(list);
            }
            if (n == 2 && s[1].equals("search") && get) {
                String w = q.getOrDefault("q", "").replace("@", "").toLowerCase();
                List<User> found = users.values().stream().filter(u -> u.username.toLowerCase().contains(w)
                        || u.name.toLowerCase().contains(w)).collect(Collectors.toList());
                Collections.reverse(found);
                return page(found, u -> Long.valueOf(u.id), u -> user(u, me), q);
            }
            User u = ref(s[1], me);
            String op = n == 3 ? s[2] : n == 2 ? "" : "?";
            if (op.isEmpty() && get) {
                return one(user(u, me));
            }
            if ((op.equals("avatar") || op.equals("cover")) && get) {
                boolean avatar = op.equals("avatar");
                // Avatars and covers are one solid colour keyed by the user id, not an image the
                // user set. The size comes from w and h, 64x64 or 320x120 by default, and png
                // clamps each side to 1..1024 px.
                return StandInServer.png(StandInServer.colour(u.id), num(q, "w", avatar ? 64 : 320),
                        num(q, "h", avatar ? 64 : 120));
            }
            if (op.equals("posts") && get) {
                return postPage(posts(p -> p.userId.equals(u.id)), me, q);
            }
            if (op.equals("stars") && get) {
                return postPage(posts(p -> has(stars, u.id, p.id)), me, q);
            }
            if (op.equals("mentions") && get) {
                return postPage(posts(p -> p.repostOf == null && p.mentions.contains(u.id)
                        && !(u == me && mutedBy(me, p))), me, q);
            }
            if (op.equals("followers") && get) {
                return userPage(rels(follows, null, u.id), true, me, q);
            }
            if (op.equals("following") && get) {
                return userPage(rels(follows, u.id, null), false, me, q);
            }
            if (op.equals("muted") && get) {
                if (u != me) {
                    throw err(403, "Only your own mutes can be listed");
                }
                return userPage(rels(mutes, me.id, null), false, me, q);
            }
            if ((op.equals("follow") || op.equals("mute")) && (post || delete)) {
                List<Rel> rels = op.equals("follow") ? follows : mutes;
                rels.removeIf(r -> r.from.equals(me.id) && r.to.equals(u.id));
                if (post && u != me) {
                    rels.add(new Rel(++nextId, me.id, u.id));
                }
                return one(user(u, me));
            }
        } else if (s[0].equals("files")) {
            if (n == 1 && post) {
                // Only the multipart part named content is read; other fields of the upload, such
                // as a file type or name, are ignored. Width and height stay 0 when ImageIO cannot
                // read the bytes as an image.
                Blob part = StandInServer.multipart(body, contentType).get("content");
                if (part == null) {
                    throw err(400, "Missing file part 'content'");
                }
                FileRec f = new FileRec();
                f.id = newId();
                f.token = UUID.randomUUID().toString().replace("-", "");
                f.mime = part.mime == null ? "application/octet-stream" : part.mime;
                f.bytes = part.bytes;
                BufferedImage img = ImageIO.read(new ByteArrayInputStream(part.bytes));
                f.width = img == null ? 0 : img.getWidth();
                f.height = img == null ? 0 : img.getHeight();
                files.put(f.id, f);
                return one(map("id", f.id, "file_token", f.token));
            }
            FileRec f = files.get(s[1]);
            if (n == 3 && s[2].equals("content") && get && f != null) {
                return new Blob(f.mime, f.bytes);
            }
        } else if (s[0].equals("channels")) {
            if (n == 1 && get) {
                List<Channel> mine = channels.values().stream()
                        .filter(c -> c.members().contains(me.id) && recent(c) != null)
                        .sorted((a, b) -> Long.compare(Long.parseLong(recent(b).id), Long.parseLong(recent(a).id)))
                        .collect(Collectors.toList());
                return page(mine, c -> Long.valueOf(recent(c).id), c -> channel(c, me), q);
            }
            if (n == 3 && s[2].equals("messages") && (get || post)) {
                Channel c;
                if (s[1].equals("pm") && post) {
                    List<User> dest = new ArrayList<>();
                    if (in.get("destinations") instanceof List) {
                        for (Object d : (List<Object>) in.get("destinations")) {
                            dest.add(ref(String.valueOf(d), me));
                        }
                    }
                    if (dest.isEmpty()) {
                        throw err(400, "A new private message needs destinations");
                    }
                    c = pmChannel(me, dest);
                } else {
                    c = channels.get(s[1]);
                    if (c == null || !c.members().contains(me.id)) {
                        throw err(404, "Channel not found: " + s[1]);
                    }
                }
                if (post) {
                    return one(message(add(me, (String) in.get("text"), (String) in.get("reply_to"),
                            (List<Object>) in.get("annotations"), c), me));
                }
                Item recent = recent(c);
                if (recent != null) {
                    c.read.put(me.id, Long.valueOf(recent.id));
                }
                List<Item> desc = messages.descendingMap().values().stream()
                        .filter(m -> !m.deleted && c.id.equals(m.channelId)).collect(Collectors.toList());
                return page(desc, m -> Long.valueOf(m.id), m -> message(m, me), q);
            }
        }
        throw err(404, "Not found: " + method + " /stream/0/" + path);
    }

    private static List<Rel> rels(List<Rel> all, String from, String to) {
        return all.stream().filter(r -> (from == null || r.from.equals(from)) && (to == null || r.to.equals(to)))
                .collect(Collectors.toList());
    }

    static int num(Map<String, String> q, String key, int dflt) {
        String v = q.get(key);
        return v == null || v.isEmpty() ? dflt : Integer.parseInt(v);
    }

    // ---- the other hosts ----

    /** Password grant: a token for the user named, making the account on first login. */
    Map<String, Object> login(Map<String, String> form) {
        // Unlike a real password grant, no client id, client secret or scope in the form is
        // checked, and a leading @ is dropped from the name. An unknown name that fits USERNAME
        // gets a new account that keeps this first password. An account made without a password,
        // from the seed or the test accessors, accepts any password.
        String username = form.getOrDefault("username", "").replaceFirst("^@", "");
        String password = form.getOrDefault("password", "");
        if (!"password".equals(form.get("grant_type"))) {
            throw oauth(400, "unsupported_grant_type", "Unsupported grant type", "Only the password grant is served.");
        }
        if (username.isEmpty() || password.isEmpty()) {
            throw oauth(400, "invalid_request", "Missing username or password", "Enter a username and a password.");
        }
        User u = byName(username);
        if (u == null && !USERNAME.matcher(username).matches()) {
            throw oauth(401, "invalid_grant", "Invalid username", "Usernames are letters, digits and _ only.");
        }
        if (u != null && u.password != null && !u.password.equals(password)) {
            throw oauth(401, "invalid_grant", "Wrong username or password", "Check your username and password.");
        }
        return map("access_token", tokenOf(account(username, password)));
    }

    private static ApiError oauth(int status, String error, String title, String text) {
        return new ApiError(status, map("error", error, "error_title", title, "error_text", text));
    }

    Map<String, Object> topHashtags() {
        Map<String, Long> counts = new LinkedHashMap<>();
        for (Item p : posts(p -> p.repostOf == null)) {
            p.tags.forEach(t -> counts.merge(t.toLowerCase(), 1L, Long::sum));
        }
        return map("tags", top(counts));
    }

    Map<String, Object> topMentions(String token) {
        User me = byToken(token);
        Map<String, Long> counts = new LinkedHashMap<>();
        for (Item p : posts(p -> p.repostOf == null)) {
            p.mentions.forEach(id -> counts.merge(id, 1L, Long::sum));
        }
        return one(top(counts).stream().map(id -> user(users.get(id), me)).collect(Collectors.toList()));
    }

    private static List<String> top(Map<String, Long> counts) {
        List<String> keys = new ArrayList<>(counts.keySet());
        keys.sort((a, b) -> Long.compare(counts.get(b), counts.get(a)));
        return keys.subList(0, Math.min(20, keys.size()));
    }

    /** The image proxy: a PNG in the colour of the file, user or URL named, w wide, h=0 keeping the aspect. */
    Blob resize(Map<String, String> q) {
        String img = q.getOrDefault("img", "");
        String key = img;
        int w = num(q, "w", 64), h = num(q, "h", 0);
        Matcher m = Pattern.compile(Pattern.quote(API) + "/(files|users)/(\\d+)/.*").matcher(img);
        FileRec f = m.matches() && m.group(1).equals("files") ? files.get(m.group(2)) : null;
        if (m.matches()) {
            key = m.group(2);
        }
        if (w <= 0) {
            w = 64;
        }
        if (h <= 0) {
            h = f != null && f.width > 0 ? Math.max(1, w * f.height / f.width) : w;
        }
        // Nothing is fetched or scaled: the answer is always a solid PNG, coloured by the file or
        // user id in the URL, or by the whole img value when the URL is not an API file or user
        // URL. When h is 0 or less it follows the file's aspect, e.g. w 200 on a 400x300 file
        // gives 200*300/400 = 150; without a known file it equals w.
        return StandInServer.png(StandInServer.colour(key), w, h);
    }
}

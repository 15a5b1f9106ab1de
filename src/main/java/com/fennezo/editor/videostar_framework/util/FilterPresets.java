/*
 * Static preset tables for the editor: audio and visual filters, video effects and themed
 * flavours, each entry a HashMap with string keys such as FILTER_ID or FLAVOUR_ID.
 * getAudioFilters, getFlavourMap and initAudioFilterMap build their tables on the first call and
 * keep them in static fields, so later calls get the same objects back. getVideoEffects and
 * getFlavours build new lists on every call. findVideoEffect searches a fresh getVideoEffects
 * list, while getAudioFilterById and getFlavourById read the cached ID maps. Flavours refer to
 * filters only by integer IDs in int arrays, so using a flavour means resolving those IDs against
 * the filter tables.
 */
package com.fennezo.editor.videostar_framework.util;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Holds no instance state: every member is static, and the three static fields below are the only
 * shared state. Each is filled lazily on first use and never reassigned or cleared afterwards.
 */
public class FilterPresets {

    /**
     * Cache filled by initAudioFilterMap and keyed by FILTER_ID; it stays null until the first
     * getAudioFilterById call. Values are typed Object and are cast back to HashMap<String,
     * Object> when read.
     */
    private static HashMap<Integer, Object> audioFilterById = null;
    /**
     * Cache for getFlavourMap, keyed by FLAVOUR_ID and null until the first call. It then holds 10
     * entries (0, 400 and 401 to 408), and only 0 and 400 carry FX arrays.
     */
    private static HashMap<Integer, Object> flavourById = null;

    /**
     * Cached result of getAudioFilters. It is null until the first call, and from then on the same
     * 45-entry list is handed to every caller.
     */
    private static ArrayList<HashMap<String, Object>> audioFilters;

    /**
     * Builds the filter list on the first call and returns the cached list afterwards. The list
     * mixes 18 entries with FILTER_TYPE 0, which carry PITCH_VALUE, ECHO and APPLY_PITCH, with 27
     * entries of FILTER_TYPE 1, which carry only name, image, ID and type. Reading ECHO from a
     * type-1 entry returns null, so check FILTER_TYPE before unboxing those keys. The same list
     * and maps are returned each time, so a caller that edits them changes what every later caller
     * sees.
     */
    public static ArrayList<HashMap<String, Object>> getAudioFilters() {

        // Every call after the first takes this branch and returns the list built by the first
        // call, so the maps below are created only once per class load.
        if (audioFilters != null) {
            return audioFilters;
        } else {
            audioFilters = new ArrayList<>();
        }

        //filters - baby
        HashMap<String, Object> baby = new HashMap<>();
        baby.put("FILTER_NAME", "Baby");
        baby.put("FILTER_IMAGE", "path");
        baby.put("PITCH_VALUE", 45);
        baby.put("FILTER_ID", 102);
        baby.put("FILTER_TYPE", 0);
        baby.put("ECHO", false);
        baby.put("APPLY_PITCH", true);

        //filters - child
        HashMap<String, Object> child = new HashMap<>();
        child.put("FILTER_NAME", "Chipmunk");
        child.put("FILTER_IMAGE", "path");
        child.put("PITCH_VALUE", 100);
        child.put("FILTER_ID", 101);
        child.put("FILTER_TYPE", 0);
        child.put("ECHO", false);
        child.put("APPLY_PITCH", true);

        //filters - scary
        HashMap<String, Object> scary = new HashMap<>();
        // The only preset with both ECHO and APPLY_PITCH true. Its keys are put in a different
        // order from Baby's, but a HashMap keeps no insertion order, so the order has no effect.
        scary.put("FILTER_NAME", "Scary");
        scary.put("FILTER_IMAGE", "path");
        scary.put("FILTER_ID", 105);
        scary.put("PITCH_VALUE", -28);
        scary.put("ECHO", true);
        scary.put("APPLY_PITCH", true);
        scary.put("FILTER_TYPE", 0);

        //filters - echo
        HashMap<String, Object> echo = new HashMap<>();
        // ECHO and APPLY_PITCH are independent flags. Echo sets only ECHO and stores PITCH_VALUE 0
        // with pitch off.
        echo.put("FILTER_NAME", "Echo");
        echo.put("FILTER_IMAGE", "path");
        echo.put("FILTER_ID", 106);
        echo.put("PITCH_VALUE", 0);
        echo.put("ECHO", true);
        echo.put("APPLY_PITCH", false);
        echo.put("FILTER_TYPE", 0);

        //filters - fast forward
        HashMap<String, Object> fastForward = new HashMap<>();
        // IDs 49 and 50 are audio entries (FILTER_TYPE 0) here, but the same IDs also appear in
        // the flavours' video arrays in getFlavours. An ID alone therefore does not say which kind
        // of array a flavour draws it from.
        fastForward.put("FILTER_NAME", "Fast");
        fastForward.put("FILTER_IMAGE", "path");
        fastForward.put("FILTER_ID", 49);
        fastForward.put("PITCH_VALUE", -100);
        fastForward.put("ECHO", false);
        fastForward.put("APPLY_PITCH", true);
        fastForward.put("FILTER_TYPE", 0);

        //filters - slow motion
        HashMap<String, Object> slowMotion = new HashMap<>();
        slowMotion.put("FILTER_NAME", "Slow");
        slowMotion.put("FILTER_IMAGE", "path");
        slowMotion.put("FILTER_ID", 50);
        slowMotion.put("PITCH_VALUE", 100);
        slowMotion.put("ECHO", false);
        slowMotion.put("APPLY_PITCH", true);
        slowMotion.put("FILTER_TYPE", 0);

        //filters - applause
        HashMap<String, Object> applause = new HashMap<>();
        // From here through Ho Ho Ho every entry has APPLY_PITCH and ECHO false, yet PITCH_VALUE
        // is still 100. The number alone does not tell whether pitch is applied, so read
        // APPLY_PITCH first.
        applause.put("FILTER_NAME", "Applause");
        applause.put("FILTER_IMAGE", "path");
        applause.put("FILTER_ID", 107);
        applause.put("PITCH_VALUE", 100);
        applause.put("ECHO", false);
        applause.put("APPLY_PITCH", false);
        applause.put("FILTER_TYPE", 0);

        //filters - boing
        HashMap<String, Object> boing = new HashMap<>();
        boing.put("FILTER_NAME", "Boing");
        boing.put("FILTER_IMAGE", "path");
        boing.put("FILTER_ID", 108);
        boing.put("PITCH_VALUE", 100);
        boing.put("ECHO", false);
        boing.put("APPLY_PITCH", false);
        boing.put("FILTER_TYPE", 0);

        //filters - fail
        HashMap<String, Object> fail = new HashMap<>();
        fail.put("FILTER_NAME", "Fail");
        fail.put("FILTER_IMAGE", "path");
        fail.put("FILTER_ID", 109);
        fail.put("PITCH_VALUE", 100);
        fail.put("ECHO", false);
        fail.put("APPLY_PITCH", false);
        fail.put("FILTER_TYPE", 0);

        //filters - clap
        HashMap<String, Object> clap = new HashMap<>();
        clap.put("FILTER_NAME", "Clap");
        clap.put("FILTER_IMAGE", "path");
        clap.put("FILTER_ID", 110);
        clap.put("PITCH_VALUE", 100);
        clap.put("ECHO", false);
        clap.put("APPLY_PITCH", false);
        clap.put("FILTER_TYPE", 0);

        //filters - boo
        HashMap<String, Object> boo = new HashMap<>();
        boo.put("FILTER_NAME", "Boo");
        boo.put("FILTER_IMAGE", "path");
        boo.put("FILTER_ID", 111);
        boo.put("PITCH_VALUE", 100);
        boo.put("ECHO", false);
        boo.put("APPLY_PITCH", false);
        boo.put("FILTER_TYPE", 0);

        //filters - giggle
        HashMap<String, Object> giggle = new HashMap<>();
        giggle.put("FILTER_NAME", "Giggle");
        giggle.put("FILTER_IMAGE", "path");
        giggle.put("FILTER_ID", 112);
        giggle.put("PITCH_VALUE", 100);
        giggle.put("ECHO", false);
        giggle.put("APPLY_PITCH", false);
        giggle.put("FILTER_TYPE", 0);

        //filters - laugh
        HashMap<String, Object> laugh = new HashMap<>();
        laugh.put("FILTER_NAME", "Laugh");
        laugh.put("FILTER_IMAGE", "path");
        laugh.put("FILTER_ID", 113);
        laugh.put("PITCH_VALUE", 100);
        laugh.put("ECHO", false);
        laugh.put("APPLY_PITCH", false);
        laugh.put("FILTER_TYPE", 0);

        //filters - twang
        HashMap<String, Object> twang = new HashMap<>();
        twang.put("FILTER_NAME", "Twang");
        twang.put("FILTER_IMAGE", "path");
        twang.put("FILTER_ID", 114);
        twang.put("PITCH_VALUE", 100);
        twang.put("ECHO", false);
        twang.put("APPLY_PITCH", false);
        twang.put("FILTER_TYPE", 0);

        //filters - kiss
        HashMap<String, Object> kiss = new HashMap<>();
        // This Kiss (115) shares its display name with the type-1 Kiss (23) added later, so names
        // are not unique keys and entries should be looked up by FILTER_ID.
        kiss.put("FILTER_NAME", "Kiss");
        kiss.put("FILTER_IMAGE", "path");
        kiss.put("FILTER_ID", 115);
        kiss.put("PITCH_VALUE", 100);
        kiss.put("ECHO", false);
        kiss.put("APPLY_PITCH", false);
        kiss.put("FILTER_TYPE", 0);

        //filters - loveyou
        HashMap<String, Object> loveyou = new HashMap<>();
        loveyou.put("FILTER_NAME", "LoveYou");
        loveyou.put("FILTER_IMAGE", "path");
        loveyou.put("FILTER_ID", 116);
        loveyou.put("PITCH_VALUE", 100);
        loveyou.put("ECHO", false);
        loveyou.put("APPLY_PITCH", false);
        loveyou.put("FILTER_TYPE", 0);

        //filters - xmas
        HashMap<String, Object> xmas = new HashMap<>();
        xmas.put("FILTER_NAME", "Xmas");
        xmas.put("FILTER_IMAGE", "path");
        xmas.put("FILTER_ID", 117);
        xmas.put("PITCH_VALUE", 100);
        xmas.put("ECHO", false);
        xmas.put("APPLY_PITCH", false);
        xmas.put("FILTER_TYPE", 0);

        //filters - ho ho ho
        HashMap<String, Object> hohoho = new HashMap<>();
        hohoho.put("FILTER_NAME", "Ho Ho Ho");
        hohoho.put("FILTER_IMAGE", "path");
        hohoho.put("FILTER_ID", 118);
        hohoho.put("PITCH_VALUE", 100);
        hohoho.put("ECHO", false);
        hohoho.put("APPLY_PITCH", false);
        hohoho.put("FILTER_TYPE", 0);

        //jitter
        HashMap<String, Object> jitter = new HashMap<>();
        jitter.put("FILTER_NAME", "Jitter");
        jitter.put("FILTER_IMAGE", "path");
        jitter.put("FILTER_ID", 10);
        jitter.put("FILTER_TYPE", 1);

        //bandw
        HashMap<String, Object> bandw = new HashMap<>();
        bandw.put("FILTER_NAME", "B&W");
        bandw.put("FILTER_IMAGE", "path");
        bandw.put("FILTER_ID", 1);
        bandw.put("FILTER_TYPE", 1);

        //color
        HashMap<String, Object> color = new HashMap<>();
        color.put("FILTER_NAME", "Color");
        color.put("FILTER_IMAGE", "path");
        color.put("FILTER_ID", 6);
        color.put("FILTER_TYPE", 1);


        //invert
        HashMap<String, Object> invert = new HashMap<>();
        invert.put("FILTER_NAME", "Invert");
        invert.put("FILTER_IMAGE", "path");
        invert.put("FILTER_ID", 7);
        invert.put("FILTER_TYPE", 1);


        //filters - lineart
        HashMap<String, Object> lineart = new HashMap<>();
        lineart.put("FILTER_NAME", "Lineart");
        lineart.put("FILTER_IMAGE", "path");
        lineart.put("FILTER_ID", 35);
        lineart.put("FILTER_TYPE", 1);

        //filters - rgb split
        HashMap<String, Object> rgbsplit = new HashMap<>();
        rgbsplit.put("FILTER_NAME", "RGB Split");
        rgbsplit.put("FILTER_IMAGE", "path");
        rgbsplit.put("FILTER_ID", 8);
        rgbsplit.put("FILTER_TYPE", 1);


        //pulse
        HashMap<String, Object> pulse = new HashMap<>();
        pulse.put("FILTER_NAME", "Pulse");
        pulse.put("FILTER_IMAGE", "path");
        pulse.put("FILTER_ID", 11);
        pulse.put("FILTER_TYPE", 1);

        //beats
        HashMap<String, Object> beats = new HashMap<>();
        beats.put("FILTER_NAME", "Beats");
        beats.put("FILTER_IMAGE", "path");
        beats.put("FILTER_ID", 12);
        beats.put("FILTER_TYPE", 1);

        //fluidic
        HashMap<String, Object> fluidic = new HashMap<>();
        fluidic.put("FILTER_NAME", "Fluidic");
        fluidic.put("FILTER_IMAGE", "path");
        fluidic.put("FILTER_ID", 13);
        fluidic.put("FILTER_TYPE", 1);

        //pixellate
        HashMap<String, Object> pixellate = new HashMap<>();
        pixellate.put("FILTER_NAME", "Pixellate");
        pixellate.put("FILTER_IMAGE", "path");
        pixellate.put("FILTER_ID", 14);
        pixellate.put("FILTER_TYPE", 1);


        //mirror
        HashMap<String, Object> mirror = new HashMap<>();
        mirror.put("FILTER_NAME", "Mirror");
        mirror.put("FILTER_IMAGE", "path");
        mirror.put("FILTER_ID", 16);
        mirror.put("FILTER_TYPE", 1);


        //zoom
        HashMap<String, Object> zoom = new HashMap<>();
        zoom.put("FILTER_NAME", "Zoom");
        zoom.put("FILTER_IMAGE", "path");
        zoom.put("FILTER_ID", 17);
        zoom.put("FILTER_TYPE", 1);


        //shake
        HashMap<String, Object> shake = new HashMap<>();
        shake.put("FILTER_NAME", "Shake");
        shake.put("FILTER_IMAGE", "path");
        shake.put("FILTER_ID", 18);
        shake.put("FILTER_TYPE", 1);

        //inset
        HashMap<String, Object> inset = new HashMap<>();
        inset.put("FILTER_NAME", "Inset");
        inset.put("FILTER_IMAGE", "path");
        inset.put("FILTER_ID", 19);
        inset.put("FILTER_TYPE", 1);

        //lens
        HashMap<String, Object> lens = new HashMap<>();
        lens.put("FILTER_NAME", "Lens");
        lens.put("FILTER_IMAGE", "path");
        lens.put("FILTER_ID", 24);
        lens.put("FILTER_TYPE", 1);

        //spin
        HashMap<String, Object> spin = new HashMap<>();
        spin.put("FILTER_NAME", "Spin");
        spin.put("FILTER_IMAGE", "path");
        spin.put("FILTER_ID", 25);
        spin.put("FILTER_TYPE", 1);

        //heart
        HashMap<String, Object> heart = new HashMap<>();
        heart.put("FILTER_NAME", "Heart");
        heart.put("FILTER_IMAGE", "path");
        heart.put("FILTER_ID", 21);
        heart.put("FILTER_TYPE", 1);

        //smiley
        HashMap<String, Object> smiley = new HashMap<>();
        smiley.put("FILTER_NAME", "Smiley");
        smiley.put("FILTER_IMAGE", "path");
        smiley.put("FILTER_ID", 22);
        smiley.put("FILTER_TYPE", 1);

        //pow
        HashMap<String, Object> pow = new HashMap<>();
        pow.put("FILTER_NAME", "Pow");
        pow.put("FILTER_IMAGE", "path");
        pow.put("FILTER_ID", 43);
        pow.put("FILTER_TYPE", 1);

        //kiss
        HashMap<String, Object> kiss2 = new HashMap<>();
        kiss2.put("FILTER_NAME", "Kiss");
        kiss2.put("FILTER_IMAGE", "path");
        kiss2.put("FILTER_ID", 23);
        kiss2.put("FILTER_TYPE", 1);

        //loveyou2
        HashMap<String, Object> loveyou2 = new HashMap<>();
        loveyou2.put("FILTER_NAME", "Love you");
        loveyou2.put("FILTER_IMAGE", "path");
        loveyou2.put("FILTER_ID", 41);
        loveyou2.put("FILTER_TYPE", 1);

        //stars
        HashMap<String, Object> stars = new HashMap<>();
        stars.put("FILTER_NAME", "Stars");
        stars.put("FILTER_IMAGE", "path");
        stars.put("FILTER_ID", 46);
        stars.put("FILTER_TYPE", 1);

        //xmas effect
        HashMap<String, Object> xmaswish = new HashMap<>();
        xmaswish.put("FILTER_NAME", "Xmas Wish");
        xmaswish.put("FILTER_IMAGE", "path");
        xmaswish.put("FILTER_ID", 47);
        xmaswish.put("FILTER_TYPE", 1);

        //hearts
        HashMap<String, Object> hearts = new HashMap<>();
        hearts.put("FILTER_NAME", "Hearts");
        hearts.put("FILTER_IMAGE", "path");
        hearts.put("FILTER_ID", 45);
        hearts.put("FILTER_TYPE", 1);

        //wish
        HashMap<String, Object> wish = new HashMap<>();
        wish.put("FILTER_NAME", "Wish");
        wish.put("FILTER_IMAGE", "path");
        wish.put("FILTER_ID", 44);
        wish.put("FILTER_TYPE", 1);

        //gift
        HashMap<String, Object> gift = new HashMap<>();
        gift.put("FILTER_NAME", "Gift");
        gift.put("FILTER_IMAGE", "path");
        gift.put("FILTER_ID", 48);
        gift.put("FILTER_TYPE", 1);

        //be mine
        HashMap<String, Object> mine = new HashMap<>();
        mine.put("FILTER_NAME", "Be Mine");
        mine.put("FILTER_IMAGE", "path");
        mine.put("FILTER_ID", 42);
        mine.put("FILTER_TYPE", 1);


        // List order follows these add calls, not the order in which the maps were built. For
        // example, Stars is built before Xmas Wish but added after it. The 18 audio entries come
        // first, then the 27 type-1 entries.
        audioFilters.add(baby);
        audioFilters.add(child);
        audioFilters.add(scary);
        audioFilters.add(echo);

        audioFilters.add(fastForward);
        audioFilters.add(slowMotion);

        audioFilters.add(applause);
        audioFilters.add(boing);
        audioFilters.add(fail);
        audioFilters.add(clap);
        audioFilters.add(boo);

        audioFilters.add(giggle);
        audioFilters.add(laugh);
        audioFilters.add(twang);
        audioFilters.add(kiss);
        audioFilters.add(loveyou);
        audioFilters.add(xmas);
        audioFilters.add(hohoho);

        audioFilters.add(jitter);
        audioFilters.add(bandw);
        audioFilters.add(color);
        audioFilters.add(invert);
        audioFilters.add(lineart);
        audioFilters.add(rgbsplit);

        audioFilters.add(pulse);
        audioFilters.add(beats);
        audioFilters.add(fluidic);
        audioFilters.add(pixellate);
        audioFilters.add(mirror);
        audioFilters.add(zoom);
        audioFilters.add(shake);
        audioFilters.add(inset);

        audioFilters.add(lens);
        audioFilters.add(spin);
        audioFilters.add(heart);
        audioFilters.add(smiley);
        audioFilters.add(pow);
        audioFilters.add(kiss2);
        audioFilters.add(loveyou2);
        audioFilters.add(xmaswish);
        audioFilters.add(stars);
        audioFilters.add(hearts);
        audioFilters.add(wish);
        audioFilters.add(gift);
        audioFilters.add(mine);

        // Returns the cached instance itself, so the list stays the same object for the life of
        // the class.
        return audioFilters;
    }


    /**
     * Does a linear search over a freshly built getVideoEffects list and returns the first map
     * whose FILTER_VIDEO_EFFECT equals the argument, or null when none does. Each call rebuilds
     * all 12 maps, so the returned map is not shared with any other caller. Example:
     * findVideoEffect(500) passes the 11 entries listed before No Effect and returns that map,
     * while findVideoEffect(501) returns null because no entry uses 501.
     */
    public static HashMap<String, Object> findVideoEffect(int videoEffect) {
        ArrayList<HashMap<String, Object>> vfxs = getVideoEffects();
        for (HashMap<String, Object> FX : vfxs
                ) {
            // The stored Integer is unboxed for the == comparison. Every map built in
            // getVideoEffects has this key, so the unboxing never meets null, but a map added
            // without it would throw NullPointerException here.
            if (videoEffect == ((Integer) FX.get("FILTER_VIDEO_EFFECT"))) {
                return FX;
            }
        }
        return null;
    }



    /**
     * Builds a new list of 12 video-effect maps on every call, each holding only
     * FILTER_VIDEO_EFFECT and FLAVOUR_NAME. Effect IDs run from 500 to 516 with gaps. 500 is No
     * Effect, the same value that the No Theme flavour and flavour maps 0 and 400 store under
     * FILTER_VIDEO_EFFECT. Nothing is cached, so callers may edit the returned list freely, at the
     * cost of a rebuild per call.
     */
    public static ArrayList<HashMap<String, Object>> getVideoEffects() {

        ArrayList<HashMap<String, Object>> videoEffects = new ArrayList<>();
        HashMap<String, Object> videoEffect = new HashMap<>();

        //filter effect
        HashMap<String, Object> memories = new HashMap<>();
        memories.put("FILTER_VIDEO_EFFECT", 506);
        memories.put("FLAVOUR_NAME", "Memories");
        // Each map is added right after it is built, so list order matches code order here, with
        // No Effect last.
        videoEffects.add(memories);

        //filter effect
        HashMap<String, Object> obw = new HashMap<>();
        obw.put("FILTER_VIDEO_EFFECT", 515);
        obw.put("FLAVOUR_NAME", "Old BW");
        videoEffects.add(obw);

        HashMap<String, Object> spooky = new HashMap<>();
        spooky.put("FILTER_VIDEO_EFFECT", 502);
        spooky.put("FLAVOUR_NAME", "Spooky");
        videoEffects.add(spooky);


        HashMap<String, Object> vintage = new HashMap<>();
        vintage.put("FILTER_VIDEO_EFFECT", 516);
        vintage.put("FLAVOUR_NAME", "Vintage");
        videoEffects.add(vintage);

        HashMap<String, Object> nostalgia = new HashMap<>();
        nostalgia.put("FILTER_VIDEO_EFFECT", 503);
        nostalgia.put("FLAVOUR_NAME", "Nostalgia");
        videoEffects.add(nostalgia);

        HashMap<String, Object> filmfx = new HashMap<>();
        filmfx.put("FILTER_VIDEO_EFFECT", 514);
        filmfx.put("FLAVOUR_NAME", "Cine");
        videoEffects.add(filmfx);

        //filter effect
        HashMap<String, Object> noir = new HashMap<>();
        noir.put("FILTER_VIDEO_EFFECT", 509);
        noir.put("FLAVOUR_NAME", "Noir");
        videoEffects.add(noir);

        //filter effect
        HashMap<String, Object> blockbuster = new HashMap<>();
        blockbuster.put("FILTER_VIDEO_EFFECT", 510);
        blockbuster.put("FLAVOUR_NAME", "Blockbuster");
        videoEffects.add(blockbuster);

        //filter effect
        HashMap<String, Object> epic = new HashMap<>();
        epic.put("FILTER_VIDEO_EFFECT", 511);
        epic.put("FLAVOUR_NAME", "Epic");
        videoEffects.add(epic);

        HashMap<String, Object> oldschool = new HashMap<>();
        oldschool.put("FILTER_VIDEO_EFFECT", 512);
        oldschool.put("FLAVOUR_NAME", "Old School");
        videoEffects.add(oldschool);

        HashMap<String, Object> nineties = new HashMap<>();
        nineties.put("FILTER_VIDEO_EFFECT", 513);
        nineties.put("FLAVOUR_NAME", "70s");
        videoEffects.add(nineties);

        HashMap<String, Object> none = new HashMap<>();
        none.put("FILTER_VIDEO_EFFECT", 500);
        none.put("FLAVOUR_NAME", "No Effect");
        videoEffects.add(none);


        return videoEffects;
    }


    /**
     * Makes sure the ID map exists, then returns the entry for filterId, or null if there is none.
     * The map holds 19 type-0 presets: 49, 50, and 100 to 118 except 103 and 104. So ID 100
     * (None), which getAudioFilters does not list, resolves here, while type-1 IDs such as 10
     * return null. The cast is unchecked, but every value put into the map is a HashMap<String,
     * Object>.
     */
    public static HashMap<String, Object> getAudioFilterById(int filterId) {
        initAudioFilterMap();
        return  ((HashMap<String, Object>) audioFilterById.get(filterId));
    }


    /**
     * Builds a new list of 9 flavour maps on every call, so edits made by one caller do not reach
     * another. Each map holds filter IDs in int arrays: EDIT_ and LIVE_ variants for audio, video
     * and premium, plus FLAVOUR_ACTIONS_FX. The audio arrays hold only IDs that getAudioFilterById
     * resolves. The video, premium and action arrays also hold type-1 IDs, for which
     * getAudioFilterById returns null.
     */
    public static ArrayList<HashMap<String, Object>> getFlavours() {

        ArrayList<HashMap<String, Object>> flavours = new ArrayList<>();


        //CHAPLIN Flavor
        HashMap<String, Object> chaplin = new HashMap<>();
        chaplin.put("FLAVOUR_NAME", "Chaplin");
        chaplin.put("FLAVOUR_ID", 401);
        // default_filter_id names an audio preset. The 49 here resolves through getAudioFilterById
        // to the fast forward entry (PITCH_VALUE -100); the other flavours use 50, 100 (None) or
        // 101 (chipmunk).
        chaplin.put("default_filter_id", 49);
        chaplin.put("FILTER_SELECTED", false);
        chaplin.put("SEEK_VALUE", 100);
        // The EDIT_ and LIVE_ arrays are separate and need not match. Here the edit audio list
        // holds eight sound IDs while the live one holds 102, 105 and 106, whereas the video and
        // premium pairs have equal contents.
        chaplin.put("EDIT_FLAVOUR_AUDIO_FX", new int[]{113, 110, 111, 107, 108, 114, 112, 109});
        chaplin.put("EDIT_FLAVOUR_VIDEO_FX", new int[]{49, 50, 15, 13, 12, 24, 19, 25, 17});

        chaplin.put("EDIT_FLAVOUR_PREMIUM_FX", new int[]{10, 18, 11, 16});


        chaplin.put("LIVE_FLAVOUR_AUDIO_FX", new int[]{102, 105, 106});
        chaplin.put("LIVE_FLAVOUR_VIDEO_FX", new int[]{49, 50, 15, 13, 12, 24, 19, 25, 17});
        chaplin.put("LIVE_FLAVOUR_PREMIUM_FX", new int[]{10, 18, 11, 16});



        // The action list mixes audio ID 106 with type-1 IDs, so resolving each entry needs both
        // filter tables.
        chaplin.put("FLAVOUR_ACTIONS_FX", new int[]{12, 11, 18, 106, 10});


        //SCI-FI Flavor
        HashMap<String, Object> netflix = new HashMap<>();

        netflix.put("FLAVOUR_NAME", "Sci-Fi");
        netflix.put("default_filter_id", 100);
        netflix.put("FLAVOUR_ID", 406);
        netflix.put("FILTER_SELECTED", false);
        netflix.put("SEEK_VALUE", 100);
        netflix.put("EDIT_FLAVOUR_AUDIO_FX", new int[]{102, 105, 106});

        netflix.put("EDIT_FLAVOUR_VIDEO_FX", new int[]{50, 49, 15, 12, 14, 19, 13, 25, 17, 24});

        netflix.put("EDIT_FLAVOUR_PREMIUM_FX", new int[]{18, 6, 11, 10, 16, 7});

        netflix.put("LIVE_FLAVOUR_AUDIO_FX", new int[]{102, 105, 106});
        netflix.put("LIVE_FLAVOUR_VIDEO_FX", new int[]{50, 49, 15, 12, 14, 19, 13, 25, 17, 24});
        netflix.put("LIVE_FLAVOUR_PREMIUM_FX", new int[]{18, 6, 11, 10, 16, 7});



        netflix.put("FLAVOUR_ACTIONS_FX", new int[]{11, 106, 18, 19, 16});



        //8MM
        HashMap<String, Object> mm8 = new HashMap<>();
        mm8.put("FLAVOUR_NAME", "8mm");
        mm8.put("default_filter_id", 100);
        mm8.put("FLAVOUR_ID", 403);
        mm8.put("FILTER_SELECTED", false);
        mm8.put("SEEK_VALUE", 100);
        mm8.put("EDIT_FLAVOUR_AUDIO_FX", new int[]{102, 105, 106});
        mm8.put("EDIT_FLAVOUR_VIDEO_FX", new int[]{50, 15, 49, 13, 12, 24, 25, 19, 17});

        mm8.put("EDIT_FLAVOUR_PREMIUM_FX", new int[]{10, 18, 11, 16});

        mm8.put("LIVE_FLAVOUR_AUDIO_FX", new int[]{102, 105, 106});
        mm8.put("LIVE_FLAVOUR_VIDEO_FX", new int[]{50, 15, 49, 13, 12, 24, 25, 19, 17});
        mm8.put("LIVE_FLAVOUR_PREMIUM_FX", new int[]{10, 18, 11, 16});



        mm8.put("FLAVOUR_ACTIONS_FX", new int[]{18, 106, 10});


        //HAUNTED Flavor
        HashMap<String, Object> haunted = new HashMap<>();
        haunted.put("FLAVOUR_NAME", "Haunted");
        haunted.put("FLAVOUR_ID", 402);
        haunted.put("FILTER_SELECTED", false);
        haunted.put("SEEK_VALUE", 100);

        haunted.put("default_filter_id", 50);
        haunted.put("EDIT_FLAVOUR_AUDIO_FX", new int[]{102, 105, 106});
        haunted.put("EDIT_FLAVOUR_VIDEO_FX", new int[]{50, 15, 25, 13, 12, 24, 17, 49});

        haunted.put("EDIT_FLAVOUR_PREMIUM_FX", new int[]{18, 10, 7, 11, 16});

        haunted.put("LIVE_FLAVOUR_AUDIO_FX", new int[]{105, 102, 106});
        haunted.put("LIVE_FLAVOUR_VIDEO_FX", new int[]{50, 15, 25, 13, 12, 24, 17, 49});
        haunted.put("LIVE_FLAVOUR_PREMIUM_FX", new int[]{18, 10, 7, 11, 16});



        haunted.put("FLAVOUR_ACTIONS_FX", new int[]{18, 16, 106, 24});



        //FUNNY TALK Flavor
        HashMap<String, Object> funnytalk = new HashMap<>();
        funnytalk.put("FLAVOUR_NAME", "Funnytalk");
        funnytalk.put("default_filter_id", 101);
        funnytalk.put("FLAVOUR_ID", 404);
        funnytalk.put("FILTER_SELECTED", false);
        // SEEK_VALUE is 50 here, while the entry for the same ID in getFlavourMap stores 100. The
        // two tables do not agree field for field, so read a value from the table the caller
        // already uses.
        funnytalk.put("SEEK_VALUE", 50);
        funnytalk.put("EDIT_FLAVOUR_AUDIO_FX", new int[]{101, 105, 102, 106, 108, 114, 112, 109, 113, 110, 111, 107});
        funnytalk.put("EDIT_FLAVOUR_VIDEO_FX", new int[]{50, 49, 15, 13, 12, 19, 17, 24});

        funnytalk.put("EDIT_FLAVOUR_PREMIUM_FX", new int[]{16, 6, 7});

        funnytalk.put("LIVE_FLAVOUR_AUDIO_FX", new int[]{101, 102, 105, 106});
        // The live video list includes 25, which the edit list above omits, so a filter can be
        // offered live but not in edit.
        funnytalk.put("LIVE_FLAVOUR_VIDEO_FX", new int[]{50, 49, 15, 25, 13, 12, 19, 17, 24});
        funnytalk.put("LIVE_FLAVOUR_PREMIUM_FX", new int[]{16, 6, 7});

        funnytalk.put("FLAVOUR_ACTIONS_FX", new int[]{106, 11, 13, 17, 24});


        //HIPHOP Flavor
        HashMap<String, Object> hiphop = new HashMap<>();
        hiphop.put("FLAVOUR_NAME", "HipHop");
        hiphop.put("default_filter_id", 100);
        hiphop.put("FLAVOUR_ID", 405);
        hiphop.put("EDIT_FLAVOUR_AUDIO_FX", new int[]{102, 105, 106});
        hiphop.put("EDIT_FLAVOUR_VIDEO_FX", new int[]{12, 15, 50, 49, 17, 19, 13, 25, 24, 8, 1, 14});

        hiphop.put("EDIT_FLAVOUR_PREMIUM_FX", new int[]{6, 18, 11, 16, 10, 7});

        hiphop.put("LIVE_FLAVOUR_AUDIO_FX", new int[]{102, 105, 106});
        hiphop.put("LIVE_FLAVOUR_VIDEO_FX", new int[]{12, 15, 50, 49, 17, 19, 13, 25, 24, 8, 1, 14});
        hiphop.put("LIVE_FLAVOUR_PREMIUM_FX", new int[]{6, 18, 11, 16, 10, 7});



        hiphop.put("FLAVOUR_ACTIONS_FX", new int[]{6, 12, 11, 18, 19, 17, 106, 16});
        // These two keys are put last here, unlike in the other flavours, but the map ends up with
        // the same key set as Chaplin's.
        hiphop.put("FILTER_SELECTED", false);
        hiphop.put("SEEK_VALUE", 100);

        //NO FLAVOR
        HashMap<String, Object> noflavor = new HashMap<>();
        // The only entry in this list with FILTER_SELECTED true, a FLAVOUR_IMAGE and a
        // FILTER_VIDEO_EFFECT (500, No Effect in getVideoEffects). The other eight lack the last
        // two keys, so get returns null for them.
        noflavor.put("FLAVOUR_NAME", "No Theme");
        noflavor.put("FLAVOUR_IMAGE", "path");
        noflavor.put("FILTER_SELECTED", true);
        noflavor.put("FLAVOUR_ID", 0);
        noflavor.put("default_filter_id", 100);
        noflavor.put("EDIT_FLAVOUR_AUDIO_FX", new int[]{105, 102, 106, 101, 113, 110, 111, 107, 108, 114, 112, 109});
        noflavor.put("EDIT_FLAVOUR_VIDEO_FX", new int[]{50, 49, 15, 12, 13, 24, 17, 19, 25, 8, 1, 14, 43, 21, 22, 23});

        noflavor.put("EDIT_FLAVOUR_PREMIUM_FX", new int[]{10, 11, 6, 16, 18, 35, 7});

        noflavor.put("LIVE_FLAVOUR_AUDIO_FX", new int[]{102, 105, 106, 101});
        noflavor.put("LIVE_FLAVOUR_VIDEO_FX", new int[]{50, 49, 15, 12, 13, 24, 17, 19, 25, 8, 1, 14, 43, 21, 22, 23});
        noflavor.put("LIVE_FLAVOUR_PREMIUM_FX", new int[]{10, 11, 6, 16, 18, 35, 7});

        // The key is present with a null value, so containsKey returns true while get returns
        // null. Code that reads the actions array must handle null.
        noflavor.put("FLAVOUR_ACTIONS_FX", null);
        noflavor.put("SEEK_VALUE", 50);
        noflavor.put("FILTER_VIDEO_EFFECT", 500);


        //LOVESTRUCK Flavor
        HashMap<String, Object> loveyou = new HashMap<>();
        loveyou.put("FLAVOUR_NAME", "Lovestruck");
        loveyou.put("FLAVOUR_ID", 407);
        loveyou.put("default_filter_id", 100);
        loveyou.put("FILTER_SELECTED", false);
        loveyou.put("SEEK_VALUE", 50);
        loveyou.put("EDIT_FLAVOUR_AUDIO_FX", new int[]{115, 116, 108, 107});
        // The type-1 IDs 45, 44, 42 and 41 appear in no other flavour's arrays in either table.
        loveyou.put("EDIT_FLAVOUR_VIDEO_FX", new int[]{45, 44, 42, 41, 50, 49, 15, 19, 25, 23, 14});

        loveyou.put("EDIT_FLAVOUR_PREMIUM_FX", new int[]{11, 10, 6});

        loveyou.put("LIVE_FLAVOUR_AUDIO_FX", new int[]{102, 105, 106});
        loveyou.put("LIVE_FLAVOUR_VIDEO_FX", new int[]{45, 44, 42, 41, 50, 49, 15, 19, 25, 23, 14});
        loveyou.put("LIVE_FLAVOUR_PREMIUM_FX", new int[]{11, 10, 6});


        loveyou.put("FLAVOUR_ACTIONS_FX", new int[]{11, 10, 19});



        //XMAS Flavor
        HashMap<String, Object> xmas = new HashMap<>();
        xmas.put("FLAVOUR_NAME", "Christmas");
        xmas.put("FLAVOUR_ID", 408);
        xmas.put("default_filter_id", 100);
        xmas.put("FILTER_SELECTED", false);
        xmas.put("SEEK_VALUE", 50);
        // Audio IDs 117 and 118 resolve to the XMAS and Ho Ho Ho presets. The video list adds 47,
        // 46 and 48, which no other flavour uses.
        xmas.put("EDIT_FLAVOUR_AUDIO_FX", new int[]{117, 118});

            xmas.put("EDIT_FLAVOUR_VIDEO_FX",new int[]{50, 49, 15, 47, 46, 48, 24, 17});
            xmas.put("EDIT_FLAVOUR_PREMIUM_FX",new int[]{11, 16});
            xmas.put("LIVE_FLAVOUR_AUDIO_FX",new int[]{102, 105, 106});
            xmas.put("LIVE_FLAVOUR_VIDEO_FX",new int[]{50, 49, 15, 47, 46, 48, 24, 17});
            xmas.put("LIVE_FLAVOUR_PREMIUM_FX",new int[]{11, 16});

        xmas.put("FLAVOUR_ACTIONS_FX",new int[]{11, 19});


        // List order is set by these add calls, not by declaration order. Lovestruck and Christmas
        // come before Funnytalk, and No Theme is added last.
        flavours.add(chaplin);
        flavours.add(netflix);
        flavours.add(mm8);
        flavours.add(haunted);
        flavours.add(loveyou);
        flavours.add(xmas);
        flavours.add(funnytalk);
        flavours.add(hiphop);
        flavours.add(noflavor);
        return flavours;
    }

    /**
     * Reads from the cached getFlavourMap and returns null for IDs it lacks. For 401 to 408 the
     * entries hold only name, image, default filter, ID, selection flag and seek value, so FX
     * arrays for those IDs must come from getFlavours. Only IDs 0 and 400 return FX arrays here.
     * The cast is unchecked, but every value put into that map is a HashMap<String, Object>.
     */
    public static HashMap<String, Object> getFlavourById(int flavourId) {
        HashMap<Integer, Object> flavourMap = getFlavourMap();
        return (HashMap<String, Object>) flavourMap.get(flavourId);
    }

    /**
     * Builds the ID map once, stores it in flavourById and returns that same instance on every
     * later call, so changes a caller makes to it persist. Names here differ in case from
     * getFlavours (CHAPLIN versus Chaplin), ID 0 is named ORIGINAL rather than No Theme, and ID
     * 400 (CUSTOM) exists only here. Names should therefore not be used to match entries across
     * the two tables.
     */
    public static HashMap<Integer, Object> getFlavourMap() {
        if (flavourById != null) {
            return flavourById;
        } else {
            // The field is set before any entry is added, so the check above sees a non-null map
            // once building has started.
            flavourById = new HashMap<>();
        }
        HashMap<String, Object> netflix = new HashMap<>();
        netflix.put("FLAVOUR_NAME", "ORIGINAL");
        netflix.put("FLAVOUR_IMAGE", "path");
        netflix.put("FILTER_SELECTED", true);
        netflix.put("FLAVOUR_ID", 0);
        netflix.put("default_filter_id", 100);
        netflix.put("SEEK_VALUE", 50);
        netflix.put("FILTER_VIDEO_EFFECT", 500);

        // IDs 0 and 400 carry the same FX arrays as No Theme in getFlavours, and both set
        // FILTER_VIDEO_EFFECT to 500. They differ in FILTER_SELECTED (true versus false) and
        // SEEK_VALUE (50 versus 0).
        netflix.put("EDIT_FLAVOUR_AUDIO_FX", new int[]{105, 102, 106, 101, 113, 110, 111, 107, 108, 114, 112, 109});
        netflix.put("EDIT_FLAVOUR_VIDEO_FX", new int[]{50, 49, 15, 12, 13, 24, 17, 19, 25, 8, 1, 14, 43, 21, 22, 23});

        netflix.put("EDIT_FLAVOUR_PREMIUM_FX", new int[]{10, 11, 6, 16, 18, 35, 7});

        netflix.put("LIVE_FLAVOUR_AUDIO_FX", new int[]{102, 105, 106, 101});
        netflix.put("LIVE_FLAVOUR_VIDEO_FX", new int[]{50, 49, 15, 12, 13, 24, 17, 19, 25, 8, 1, 14, 43, 21, 22, 23});
        netflix.put("LIVE_FLAVOUR_PREMIUM_FX", new int[]{10, 11, 6, 16, 18, 35, 7});

        netflix.put("FLAVOUR_ACTIONS_FX", null);
        netflix.put("FLAVOUR_ACTIONS_FX", null);
        flavourById.put(0, netflix);

        // SEEK_VALUE is 0 for this entry, the only zero among the flavour entries in either table.
        HashMap<String, Object> custom = new HashMap<>();
        custom.put("FLAVOUR_NAME", "CUSTOM");
        custom.put("FLAVOUR_IMAGE", "path");
        custom.put("FLAVOUR_ID", 400);
        custom.put("FILTER_SELECTED", false);
        custom.put("SEEK_VALUE", 0);
        custom.put("FILTER_VIDEO_EFFECT", 500);

        custom.put("default_filter_id", 100);
        custom.put("EDIT_FLAVOUR_AUDIO_FX", new int[]{105, 102, 106, 101, 113, 110, 111, 107, 108, 114, 112, 109});

        custom.put("EDIT_FLAVOUR_VIDEO_FX", new int[]{50, 49, 15, 12, 13, 24, 17, 19, 25, 8, 1, 14, 43, 21, 22, 23});

        custom.put("EDIT_FLAVOUR_PREMIUM_FX", new int[]{10, 11, 6, 16, 18, 35, 7});

        custom.put("LIVE_FLAVOUR_AUDIO_FX", new int[]{102, 105, 106, 101});
        custom.put("LIVE_FLAVOUR_VIDEO_FX", new int[]{50, 49, 15, 12, 13, 24, 17, 19, 25, 8, 1, 14, 43, 21, 22, 23});

        custom.put("LIVE_FLAVOUR_PREMIUM_FX", new int[]{10, 11, 6, 16, 18, 35, 7});
        custom.put("FLAVOUR_ACTIONS_FX", null);
        flavourById.put(400, custom);


        // From here on each entry carries only six keys, with no FX arrays or FILTER_VIDEO_EFFECT.
        // Callers that need arrays for these IDs must take them from getFlavours, which has an
        // entry with the same FLAVOUR_ID for each.
        HashMap<String, Object> chaplin = new HashMap<>();
        chaplin.put("FLAVOUR_NAME", "CHAPLIN");
        chaplin.put("FLAVOUR_IMAGE", "path");
        chaplin.put("FLAVOUR_ID", 401);
        chaplin.put("default_filter_id", 49);
        chaplin.put("FILTER_SELECTED", false);
        chaplin.put("SEEK_VALUE", 100);
        flavourById.put(401, chaplin);

        HashMap<String, Object> mm8 = new HashMap<>();
        mm8.put("FLAVOUR_NAME", "8MM");
        mm8.put("FLAVOUR_IMAGE", "path");
        mm8.put("default_filter_id", 100);
        mm8.put("FLAVOUR_ID", 403);
        mm8.put("FILTER_SELECTED", false);
        mm8.put("SEEK_VALUE", 100);
        flavourById.put(403, mm8);

        HashMap<String, Object> haunted = new HashMap<>();
        haunted.put("FLAVOUR_NAME", "HAUNTED");
        haunted.put("FLAVOUR_IMAGE", "path");
        haunted.put("default_filter_id", 50);
        haunted.put("FLAVOUR_ID", 402);
        haunted.put("FILTER_SELECTED", false);
        haunted.put("SEEK_VALUE", 100);
        flavourById.put(402, haunted);

        // default_filter_id is 100 here, while the Funnytalk entry in getFlavours uses 101. For
        // this table, getAudioFilterById therefore returns None rather than chipmunk.
        HashMap<String, Object> funny = new HashMap<>();
        funny.put("FLAVOUR_NAME", "FUNNY TALKS");
        funny.put("FLAVOUR_IMAGE", "path");
        funny.put("default_filter_id", 100);
        funny.put("FLAVOUR_ID", 404);
        funny.put("FILTER_SELECTED", false);
        funny.put("SEEK_VALUE", 100);
        flavourById.put(404, funny);

        HashMap<String, Object> hiphop = new HashMap<>();
        hiphop.put("FLAVOUR_NAME", "HIP HOP");
        hiphop.put("FLAVOUR_IMAGE", "path");
        hiphop.put("default_filter_id", 100);
        hiphop.put("FLAVOUR_ID", 405);
        hiphop.put("FILTER_SELECTED", false);
        hiphop.put("SEEK_VALUE", 100);
        flavourById.put(405, hiphop);

        HashMap<String, Object> netflixx = new HashMap<>();
        netflixx.put("FLAVOUR_NAME", "SCI-FI");
        netflixx.put("FLAVOUR_IMAGE", "path");
        netflixx.put("default_filter_id", 100);
        netflixx.put("FLAVOUR_ID", 406);
        netflixx.put("FILTER_SELECTED", false);
        netflixx.put("SEEK_VALUE", 100);
        flavourById.put(406, netflixx);

        HashMap<String, Object> loveyouu = new HashMap<>();
        loveyouu.put("FLAVOUR_NAME", "Lovestruck");
        loveyouu.put("FLAVOUR_IMAGE", "path");
        loveyouu.put("FLAVOUR_ID", 407);
        loveyouu.put("default_filter_id", 100);
        loveyouu.put("SEEK_VALUE", 100);
        loveyouu.put("FILTER_SELECTED", false);
        flavourById.put(407, loveyouu);


        HashMap<String, Object> xmas = new HashMap<>();
        xmas.put("FLAVOUR_NAME", "Christmas");
        xmas.put("FLAVOUR_IMAGE", "path");
        xmas.put("FLAVOUR_ID", 408);
        xmas.put("default_filter_id", 100);
        xmas.put("SEEK_VALUE", 100);
        xmas.put("FILTER_SELECTED", false);
        flavourById.put(408, xmas);


        return flavourById;
    }


    /**
     * Fills audioFilterById once. It is reached only through getAudioFilterById, which calls it
     * before every read. The entries repeat the values of the 18 type-0 presets in
     * getAudioFilters, with some names differing in case (baby versus Baby), and add ID 100 None,
     * which the list lacks. Each map is stored under the same number as its own FILTER_ID.
     */
    private static void initAudioFilterMap() {
        if (audioFilterById != null) {
            return;
        } else {
            // The map is assigned before it is filled, and the early return above relies on it
            // being non-null from this point.
            audioFilterById = new HashMap<>();
        }
        HashMap<String, Object> babyAudioFilter = new HashMap<>();
        babyAudioFilter.put("FILTER_NAME", "baby");
        babyAudioFilter.put("FILTER_IMAGE", "path");
        babyAudioFilter.put("PITCH_VALUE", 45);
        babyAudioFilter.put("FILTER_ID", 102);
        babyAudioFilter.put("FILTER_TYPE", 0);
        babyAudioFilter.put("ECHO", false);
        babyAudioFilter.put("APPLY_PITCH", true);

        audioFilterById.put(102, babyAudioFilter);

        HashMap<String, Object> chipmunkAudioFilter = new HashMap<>();
        chipmunkAudioFilter.put("FILTER_NAME", "chipmunk");
        chipmunkAudioFilter.put("FILTER_IMAGE", "path");
        chipmunkAudioFilter.put("PITCH_VALUE", 100);
        chipmunkAudioFilter.put("FILTER_ID", 101);
        chipmunkAudioFilter.put("FILTER_TYPE", 0);
        chipmunkAudioFilter.put("ECHO", false);
        chipmunkAudioFilter.put("APPLY_PITCH", true);

        audioFilterById.put(101, chipmunkAudioFilter);

        // The None preset: PITCH_VALUE 0, with ECHO and APPLY_PITCH both false. It is the
        // default_filter_id target for six of the nine flavours in getFlavours.
        HashMap<String, Object> noneAudioFilter = new HashMap<>();
        noneAudioFilter.put("FILTER_NAME", "None");
        noneAudioFilter.put("FILTER_IMAGE", "path");
        noneAudioFilter.put("PITCH_VALUE", 0);
        noneAudioFilter.put("FILTER_ID", 100);
        noneAudioFilter.put("FILTER_TYPE", 0);
        noneAudioFilter.put("ECHO", false);
        noneAudioFilter.put("APPLY_PITCH", false);

        audioFilterById.put(100, noneAudioFilter);

        HashMap<String, Object> scaryAudioFilter = new HashMap<>();
        scaryAudioFilter.put("FILTER_NAME", "Scary");
        scaryAudioFilter.put("FILTER_IMAGE", "path");
        scaryAudioFilter.put("FILTER_ID", 105);
        scaryAudioFilter.put("PITCH_VALUE", -28);
        scaryAudioFilter.put("ECHO", true);
        scaryAudioFilter.put("APPLY_PITCH", true);
        scaryAudioFilter.put("FILTER_TYPE", 0);

        audioFilterById.put(105, scaryAudioFilter);

        HashMap<String, Object> echoAudioFilter = new HashMap<>();
        echoAudioFilter.put("FILTER_NAME", "Echo");
        echoAudioFilter.put("FILTER_IMAGE", "path");
        echoAudioFilter.put("FILTER_ID", 106);
        echoAudioFilter.put("PITCH_VALUE", 0);
        echoAudioFilter.put("ECHO", true);
        echoAudioFilter.put("APPLY_PITCH", false);
        echoAudioFilter.put("FILTER_TYPE", 0);

        audioFilterById.put(106, echoAudioFilter);

        // Same values as the Fast entry in getAudioFilters (ID 49, PITCH_VALUE -100, APPLY_PITCH
        // true); only the name differs.
        HashMap<String, Object> fastForwardAudioFilter = new HashMap<>();
        fastForwardAudioFilter.put("FILTER_NAME", "fast forward");
        fastForwardAudioFilter.put("FILTER_IMAGE", "path");
        fastForwardAudioFilter.put("FILTER_ID", 49);
        fastForwardAudioFilter.put("PITCH_VALUE", -100);
        fastForwardAudioFilter.put("ECHO", false);
        fastForwardAudioFilter.put("APPLY_PITCH", true);
        fastForwardAudioFilter.put("FILTER_TYPE", 0);


        audioFilterById.put(49, fastForwardAudioFilter);

        HashMap<String, Object> slowMotionAudioFilter = new HashMap<>();
        slowMotionAudioFilter.put("FILTER_NAME", "slowmotion");
        slowMotionAudioFilter.put("FILTER_IMAGE", "path");
        slowMotionAudioFilter.put("FILTER_ID", 50);
        slowMotionAudioFilter.put("PITCH_VALUE", 100);
        slowMotionAudioFilter.put("ECHO", false);
        slowMotionAudioFilter.put("APPLY_PITCH", true);
        slowMotionAudioFilter.put("FILTER_TYPE", 0);


        audioFilterById.put(50, slowMotionAudioFilter);

        HashMap<String, Object> applauseAudioFilter = new HashMap<>();
        applauseAudioFilter.put("FILTER_NAME", "applause");
        applauseAudioFilter.put("FILTER_IMAGE", "path");
        applauseAudioFilter.put("FILTER_ID", 107);
        applauseAudioFilter.put("PITCH_VALUE", 100);
        applauseAudioFilter.put("ECHO", false);
        applauseAudioFilter.put("APPLY_PITCH", false);
        applauseAudioFilter.put("FILTER_TYPE", 0);


        audioFilterById.put(107, applauseAudioFilter);

        HashMap<String, Object> boingAudioFilter = new HashMap<>();
        boingAudioFilter.put("FILTER_NAME", "boing");
        boingAudioFilter.put("FILTER_IMAGE", "path");
        boingAudioFilter.put("FILTER_ID", 108);
        boingAudioFilter.put("PITCH_VALUE", 100);
        boingAudioFilter.put("ECHO", false);
        boingAudioFilter.put("APPLY_PITCH", false);
        boingAudioFilter.put("FILTER_TYPE", 0);


        audioFilterById.put(108, boingAudioFilter);

        HashMap<String, Object> failAudioFilter = new HashMap<>();
        failAudioFilter.put("FILTER_NAME", "fail");
        failAudioFilter.put("FILTER_IMAGE", "path");
        failAudioFilter.put("FILTER_ID", 109);
        failAudioFilter.put("PITCH_VALUE", 100);
        failAudioFilter.put("ECHO", false);
        failAudioFilter.put("APPLY_PITCH", false);
        failAudioFilter.put("FILTER_TYPE", 0);


        audioFilterById.put(109, failAudioFilter);

        HashMap<String, Object> clapAudioFilter = new HashMap<>();
        clapAudioFilter.put("FILTER_NAME", "clap");
        clapAudioFilter.put("FILTER_IMAGE", "path");
        clapAudioFilter.put("FILTER_ID", 110);
        clapAudioFilter.put("PITCH_VALUE", 100);
        clapAudioFilter.put("ECHO", false);
        clapAudioFilter.put("APPLY_PITCH", false);
        clapAudioFilter.put("FILTER_TYPE", 0);


        audioFilterById.put(110, clapAudioFilter);

        HashMap<String, Object> booAudioFilter = new HashMap<>();
        booAudioFilter.put("FILTER_NAME", "boo");
        booAudioFilter.put("FILTER_IMAGE", "path");
        booAudioFilter.put("FILTER_ID", 111);
        booAudioFilter.put("PITCH_VALUE", 100);
        booAudioFilter.put("ECHO", false);
        booAudioFilter.put("APPLY_PITCH", false);
        booAudioFilter.put("FILTER_TYPE", 0);


        audioFilterById.put(111, booAudioFilter);

        HashMap<String, Object> giggleAudioFilter = new HashMap<>();
        giggleAudioFilter.put("FILTER_NAME", "giggle");
        giggleAudioFilter.put("FILTER_IMAGE", "path");
        giggleAudioFilter.put("FILTER_ID", 112);
        giggleAudioFilter.put("PITCH_VALUE", 100);
        giggleAudioFilter.put("ECHO", false);
        giggleAudioFilter.put("APPLY_PITCH", false);
        giggleAudioFilter.put("FILTER_TYPE", 0);


        audioFilterById.put(112, giggleAudioFilter);

        HashMap<String, Object> laughAudioFilter = new HashMap<>();
        laughAudioFilter.put("FILTER_NAME", "laugh");
        laughAudioFilter.put("FILTER_IMAGE", "path");
        laughAudioFilter.put("FILTER_ID", 113);
        laughAudioFilter.put("PITCH_VALUE", 100);
        laughAudioFilter.put("ECHO", false);
        laughAudioFilter.put("APPLY_PITCH", false);
        laughAudioFilter.put("FILTER_TYPE", 0);


        audioFilterById.put(113, laughAudioFilter);

        HashMap<String, Object> twangAudioFilter = new HashMap<>();
        twangAudioFilter.put("FILTER_NAME", "twang");
        twangAudioFilter.put("FILTER_IMAGE", "path");
        twangAudioFilter.put("FILTER_ID", 114);
        twangAudioFilter.put("PITCH_VALUE", 100);
        twangAudioFilter.put("ECHO", false);
        twangAudioFilter.put("APPLY_PITCH", false);
        twangAudioFilter.put("FILTER_TYPE", 0);


        audioFilterById.put(114, twangAudioFilter);

        // The names from here to Ho Ho Ho are upper case (KISS, LOVEYOU, XMAS), while the list
        // uses Kiss, LoveYou and Xmas, so compare IDs rather than names between the two tables.
        HashMap<String, Object> kissAudioFilter = new HashMap<>();
        kissAudioFilter.put("FILTER_NAME", "KISS");
        kissAudioFilter.put("FILTER_IMAGE", "path");
        kissAudioFilter.put("FILTER_ID", 115);
        kissAudioFilter.put("PITCH_VALUE", 100);
        kissAudioFilter.put("ECHO", false);
        kissAudioFilter.put("APPLY_PITCH", false);
        kissAudioFilter.put("FILTER_TYPE", 0);


        audioFilterById.put(115, kissAudioFilter);

        HashMap<String, Object> loveyouAudioFilter = new HashMap<>();
        loveyouAudioFilter.put("FILTER_NAME", "LOVEYOU");
        loveyouAudioFilter.put("FILTER_IMAGE", "path");
        loveyouAudioFilter.put("FILTER_ID", 116);
        loveyouAudioFilter.put("PITCH_VALUE", 100);
        loveyouAudioFilter.put("ECHO", false);
        loveyouAudioFilter.put("APPLY_PITCH", false);
        loveyouAudioFilter.put("FILTER_TYPE", 0);


        audioFilterById.put(116, loveyouAudioFilter);

        HashMap<String, Object> xmasAudioFilter = new HashMap<>();
        xmasAudioFilter.put("FILTER_NAME", "XMAS");
        xmasAudioFilter.put("FILTER_IMAGE", "path");
        xmasAudioFilter.put("FILTER_ID", 117);
        xmasAudioFilter.put("PITCH_VALUE", 100);
        xmasAudioFilter.put("ECHO", false);
        xmasAudioFilter.put("APPLY_PITCH", false);
        xmasAudioFilter.put("FILTER_TYPE", 0);


        audioFilterById.put(117, xmasAudioFilter);

        HashMap<String, Object> hohohoAudioFilter = new HashMap<>();
        hohohoAudioFilter.put("FILTER_NAME", "Ho Ho Ho");
        hohohoAudioFilter.put("FILTER_IMAGE", "path");
        hohohoAudioFilter.put("FILTER_ID", 118);
        hohohoAudioFilter.put("PITCH_VALUE", 100);
        hohohoAudioFilter.put("ECHO", false);
        hohohoAudioFilter.put("APPLY_PITCH", false);
        hohohoAudioFilter.put("FILTER_TYPE", 0);


        audioFilterById.put(118, hohohoAudioFilter);
    }
}

/*
 * Part of the stub server: a stand-in for the club's recipe API (/api/v1/...), which can't be had
 * here. It answers every URL of the app's api/Urls.java in the JSON shapes that the app's
 * deserializers and responses read (snake_case keys, "meta" for tokens and pages, {"error": text}
 * on failure), works on the users, recipes and catalogues of seed.json, keeps sign-ups, sessions,
 * likes, favourites, profile changes, uploads, push tokens and new recipes in memory, and serves
 * solid-colour placeholder images and plain pages for the links it hands out.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.awt.Color;
import java.math.BigInteger;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

class RecipeApi {

    private static final int RECIPES_PER_PAGE = 10;
    private static final int ITEMS_PER_PAGE = 20;
    private static final String[] ID_LISTS = {"owned_product_ids", "desired_product_ids", "owned_product_accessory_ids",
            "desired_product_accessory_ids", "liked_recipe_ids", "preferred_recipe_ids"};
    /** Text fields of users/me.json PUT, sent as user[name]. */
    private static final String[] USER_TEXT_FIELDS = {"first_name", "last_name", "address", "street_number", "zip",
            "city", "profession", "sex", "telephone"};
    /** User keys that are kept here but never sent out (the e-mail only to its owner). */
    private static final Set<String> HIDDEN = new HashSet<>(Arrays.asList(
            "password", "authentication_token", "staff", "avatar", "cover", "email"));
    private static final List<String> IMAGE_KINDS = Arrays.asList(
            "ricetta", "passo", "prodotto", "accessorio", "avatar", "copertina");

    private final List<JsonObject> users;
    private final List<JsonObject> recipes;
    private final List<JsonObject> courses;
    private final List<JsonObject> products;
    private final List<JsonObject> accessories;
    private final List<JsonObject> countries;
    private final List<JsonObject> cookingModes;
    private final List<JsonObject> ingredients;
    private final List<JsonObject> mobileTokens = new ArrayList<>();
    private final List<Call.Part> uploads = new ArrayList<>();
    private final SecureRandom random = new SecureRandom();
    private long lastStepId;
    private long lastTokenId;

    RecipeApi(JsonObject seed) {
        users = list(seed, "users");
        recipes = list(seed, "recipes");
        courses = list(seed, "courses");
        products = list(seed, "products");
        accessories = list(seed, "product_accessories");
        countries = list(seed, "countries");
        cookingModes = list(seed, "cooking_modes");
        ingredients = list(seed, "ingredients");
        for (JsonObject user : users) {
            for (String key : ID_LISTS) {
                if (!user.has(key)) user.add(key, new JsonArray());
            }
            user.addProperty("authentication_token", newToken());
        }
        for (JsonObject recipe : recipes) {
            for (JsonElement step : recipe.getAsJsonArray("recipe_steps")) {
                step.getAsJsonObject().addProperty("id", ++lastStepId);
            }
        }
    }

    boolean handle(Call c) {
        String route = c.method + " " + c.path;
        Matcher m;
        if (route.equals("GET /api/v1/recipes.json")) {
            listRecipes(c);
        } else if (route.equals("POST /api/v1/recipes.json")) {
            createRecipe(c);
        } else if ((m = match(route, "GET /api/v1/recipes/(\\d+)\\.json")) != null) {
            JsonObject recipe = find(recipes, Long.parseLong(m.group(1)));
            if (recipe == null) c.error(404, "Ricetta non trovata");
            else c.json(200, wrap("recipe", recipe(c, recipe)));
        } else if ((m = match(route, "POST /api/v1/recipes/(\\d+)/(like|dislike|add_to_preferred|remove_from_preferred)\\.json")) != null) {
            changeRecipeLists(c, Long.parseLong(m.group(1)), m.group(2));
        } else if (route.equals("GET /api/v1/courses.json")) {
            c.json(200, wrap("courses", render(courses, this::copy)));
        } else if (route.equals("GET /api/v1/products.json")) {
            c.json(200, wrap("products", render(products, p -> catalogueItem(c, p, "prodotto"))));
        } else if (route.equals("GET /api/v1/product_accessories.json")) {
            c.json(200, paged(c, "product_accessories", accessories, ITEMS_PER_PAGE, a -> catalogueItem(c, a, "accessorio")));
        } else if (route.equals("GET /api/v1/countries.json")) {
            c.json(200, paged(c, "countries", countries, ITEMS_PER_PAGE, this::copy));
        } else if (route.equals("GET /api/v1/cooking_modes.json")) {
            c.json(200, paged(c, "cooking_modes", cookingModes, ITEMS_PER_PAGE, this::copy));
        } else if (route.equals("GET /api/v1/ingredients.json")) {
            c.json(200, paged(c, "ingredients", ingredients, ITEMS_PER_PAGE, this::copy));
        } else if (route.equals("POST /api/v1/sessions.json")) {
            login(c);
        } else if (route.equals("POST /api/v1/users.json")) {
            signup(c);
        } else if (route.equals("PUT /api/v1/users/me.json")) {
            updateMe(c);
        } else if ((m = match(route, "GET /api/v1/users/(\\d+)/(recipes|preferred_recipes)\\.json")) != null) {
            userRecipes(c, Long.parseLong(m.group(1)), m.group(2).equals("recipes"));
        } else if (route.equals("POST /api/v1/mobile_tokens.json")) {
            createMobileToken(c);
        } else if ((m = match(route, "DELETE /api/v1/mobile_tokens/(\\d+)\\.json")) != null) {
            JsonObject token = find(mobileTokens, Long.parseLong(m.group(1)));
            if (token == null) {
                c.error(404, "Token non trovato");
            } else {
                mobileTokens.remove(token);
                c.json(200, wrap("mobile_token", token));
            }
        } else if ((m = match(route, "GET /images/([a-z]+)-(\\d+)\\.png")) != null && IMAGE_KINDS.contains(m.group(1))) {
            placeholder(c, m.group(1), Long.parseLong(m.group(2)));
        } else if ((m = match(route, "GET /system/user/avatar/(\\d+)/avatar_chef\\.png")) != null) {
            placeholder(c, "avatar", Long.parseLong(m.group(1)));
        } else if ((m = match(route, "GET /uploads/(\\d+)(/.*)?")) != null && Integer.parseInt(m.group(1)) <= uploads.size()) {
            Call.Part file = uploads.get(Integer.parseInt(m.group(1)) - 1);
            String type = file.type != null ? file.type : URLConnection.guessContentTypeFromName(file.filename);
            c.reply(200, type != null ? type : "application/octet-stream", file.data);
        } else if ((m = match(route, "GET /pagine/(ricetta|prodotto|accessorio)/(\\d+)")) != null) {
            page(c, m.group(1), Long.parseLong(m.group(2)));
        } else {
            return false;
        }
        return true;
    }

    // ---- recipes

    private void listRecipes(Call c) {
        String text = c.query("q") == null ? "" : c.query("q").trim().toLowerCase();
        Set<Long> courseIds = longs(c.queryAll("course_ids[]"));
        Set<Long> productIds = longs(c.queryAll("product_ids[]"));
        Long maxMinutes = parseLong(c.query("preparation_time"));
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject r : newestFirst(recipes)) {
            if (!text.isEmpty() && !(text(r, "title") + " " + text(r, "abstract")).toLowerCase().contains(text)) continue;
            if (!courseIds.isEmpty() && !courseIds.contains(number(r, "course_id"))) continue;
            if (maxMinutes != null && (number(r, "preparation_minutes") == null || number(r, "preparation_minutes") > maxMinutes)) continue;
            if (!productIds.isEmpty() && Collections.disjoint(productIds, longs(r.getAsJsonArray("product_ids")))) continue;
            if ("true".equals(c.query("video")) && text(r, "video_url").isEmpty()) continue;
            found.add(r);
        }
        c.json(200, paged(c, "recipes", found, RECIPES_PER_PAGE, r -> recipe(c, r)));
    }

    private void userRecipes(Call c, long userId, boolean own) {
        JsonObject user = find(users, userId);
        if (user == null) {
            c.error(404, "Utente non trovato");
            return;
        }
        List<JsonObject> found = new ArrayList<>();
        if (own) {
            for (JsonObject r : newestFirst(recipes)) {
                if (number(r, "user_id") == userId) found.add(r);
            }
        } else {
            for (Long id : longs(user.getAsJsonArray("preferred_recipe_ids"))) {
                if (find(recipes, id) != null) found.add(0, find(recipes, id));
            }
        }
        c.json(200, paged(c, "recipes", found, RECIPES_PER_PAGE, r -> recipe(c, r)));
    }

    /** like / dislike / add_to_preferred / remove_from_preferred: changes the caller's lists, answers with the caller. */
    private void changeRecipeLists(Call c, long recipeId, String action) {
        JsonObject me = caller(c);
        if (me == null) {
            c.error(401, "Devi accedere per continuare");
        } else if (find(recipes, recipeId) == null) {
            c.error(404, "Ricetta non trovata");
        } else {
            JsonArray ids = removeId(me, action.endsWith("like") ? "liked_recipe_ids" : "preferred_recipe_ids", recipeId);
            if (action.equals("like") || action.equals("add_to_preferred")) ids.add(recipeId);
            c.note = "utente " + me.get("id") + " " + action + " ricetta " + recipeId;
            c.json(200, wrap("user", user(c, me, true)));
        }
    }

    /** Multipart POST recipes.json, with the field names of the app's CreateRecipeRequest. */
    private void createRecipe(Call c) {
        JsonObject me = caller(c);
        Long courseId = parseLong(c.field("recipe[course_id]"));
        Long people = parseLong(c.field("recipe[people]"));
        String error = me == null ? "Devi accedere per continuare"
                : blank(c.field("recipe[title]")) ? "Il titolo è obbligatorio"
                : blank(c.field("recipe[abstract]")) ? "La descrizione è obbligatoria"
                : courseId == null || find(courses, courseId) == null ? "Scegli una portata"
                : people == null || people < 1 ? "Indica per quante persone è la ricetta" : null;
        if (error != null) {
            c.error(me == null ? 401 : 422, error);
            return;
        }
        JsonObject r = new JsonObject();
        r.addProperty("id", nextId(recipes));
        r.addProperty("title", c.field("recipe[title]").trim());
        r.addProperty("abstract", c.field("recipe[abstract]").trim());
        r.add("user_id", me.get("id"));
        r.addProperty("course_id", courseId);
        r.addProperty("portions", people);
        for (String key : new String[]{"preparation_minutes", "cooking_minutes", "resting_minutes"}) {
            r.addProperty(key, parseLong(c.field("recipe[" + key + "]")));
        }
        r.addProperty("video_url", c.field("recipe[video_url]") == null ? "" : c.field("recipe[video_url]").trim());
        r.addProperty("preparation_advice", c.field("recipe[preparation_advice]"));
        r.add("cooking_mode_ids", knownIds(cookingModes, c.fields("recipe[cooking_mode_ids][]")));
        r.add("product_ids", knownIds(products, c.fields("recipe[product_ids][]")));
        r.add("product_accessory_ids", knownIds(accessories, c.fields("recipe[product_accessory_ids][]")));
        if (c.file("recipe[image]") != null) r.addProperty("image", store(c.file("recipe[image]")));
        JsonArray items = new JsonArray();
        for (Map<String, Call.Part> item : group(c, "recipe[ingredients][]")) {
            Long id = item.containsKey("id") ? parseLong(item.get("id").value()) : null;
            if (id == null || find(ingredients, id) == null) continue;
            JsonObject ingredient = new JsonObject();
            ingredient.addProperty("id", id);
            ingredient.addProperty("quantity", item.containsKey("quantity") ? item.get("quantity").value() : "");
            items.add(ingredient);
        }
        r.add("ingredients", items);
        JsonArray steps = new JsonArray();
        for (Map<String, Call.Part> item : group(c, "recipe[recipe_steps][]")) {
            JsonObject step = new JsonObject();
            step.addProperty("id", ++lastStepId);
            step.addProperty("description", item.containsKey("description") ? item.get("description").value() : "");
            step.addProperty("duration", item.containsKey("duration") ? parseLong(item.get("duration").value()) : null);
            Call.Part image = item.get("image");
            if (image != null && image.filename != null && image.data.length > 0) step.addProperty("image", store(image));
            steps.add(step);
        }
        r.add("recipe_steps", steps);
        recipes.add(r);
        c.note = "nuova ricetta " + r.get("id") + " di utente " + me.get("id");
        c.json(200, wrap("recipe", recipe(c, r)));
    }

    /** A recipe as the app's RecipeDeserializer reads it. */
    private JsonObject recipe(Call c, JsonObject r) {
        long id = number(r, "id");
        JsonObject o = new JsonObject();
        o.addProperty("id", id);
        o.add("title", r.get("title"));
        o.add("abstract", r.get("abstract"));
        o.add("image", image("image", c.url(path(r, "image", "/images/ricetta-" + id + ".png"))));
        for (String key : new String[]{"portions", "difficulty", "expence", "preparation_minutes", "cooking_minutes",
                "resting_minutes", "preparation_advice"}) {
            o.add(key, r.has(key) ? r.get(key) : JsonNull.INSTANCE);
        }
        o.addProperty("video_url", r.has("video_url") ? text(r, "video_url") : "");
        JsonObject course = r.has("course_id") ? find(courses, number(r, "course_id")) : null;
        o.add("course", course == null ? JsonNull.INSTANCE : copy(course));
        JsonArray modes = new JsonArray();
        for (Long modeId : longs(r.getAsJsonArray("cooking_mode_ids"))) {
            if (find(cookingModes, modeId) != null) modes.add(copy(find(cookingModes, modeId)));
        }
        o.add("cooking_modes", modes);
        o.add("product_ids", r.has("product_ids") ? r.get("product_ids") : new JsonArray());
        o.add("product_accessory_ids", r.has("product_accessory_ids") ? r.get("product_accessory_ids") : new JsonArray());
        int likes = 0;
        for (JsonObject user : users) {
            if (longs(user.getAsJsonArray("liked_recipe_ids")).contains(id)) likes++;
        }
        o.addProperty("user_liked_count", likes);
        JsonObject author = find(users, number(r, "user_id"));
        o.addProperty("kenwood_owner", author != null && author.has("staff") && author.get("staff").getAsBoolean());
        o.add("user", author == null ? JsonNull.INSTANCE : user(c, author, false));
        JsonArray steps = new JsonArray();
        for (JsonElement e : r.getAsJsonArray("recipe_steps")) {
            JsonObject s = e.getAsJsonObject();
            JsonObject step = new JsonObject();
            step.add("id", s.get("id"));
            step.add("description", s.get("description"));
            step.add("duration", s.has("duration") ? s.get("duration") : JsonNull.INSTANCE);
            step.add("image", image("image", c.url(path(s, "image", "/images/passo-" + s.get("id") + ".png"))));
            steps.add(step);
        }
        o.add("recipe_steps", steps);
        JsonArray items = new JsonArray();
        for (JsonElement e : r.getAsJsonArray("ingredients")) {
            JsonObject ingredient = copy(find(ingredients, number(e.getAsJsonObject(), "id")));
            ingredient.add("quantity", e.getAsJsonObject().get("quantity"));
            items.add(ingredient);
        }
        o.add("ingredients", items);
        o.addProperty("url", c.url("/pagine/ricetta/" + id));
        return o;
    }

    // ---- users

    private void login(Call c) {
        JsonObject body = c.json().has("user") ? c.json().getAsJsonObject("user") : new JsonObject();
        JsonObject user = byEmail(text(body, "email"));
        if (user == null || !text(user, "password").equals(text(body, "password"))) {
            c.error(401, "E-mail o password non validi");
        } else {
            c.note = "accesso di utente " + user.get("id");
            c.json(200, session(c, user));
        }
    }

    /** POST users.json with {"user": {email, first_name, last_name, password, privacy, subscribed_to_newsletter}}. */
    private void signup(Call c) {
        JsonObject body = c.json().has("user") ? c.json().getAsJsonObject("user") : new JsonObject();
        String email = text(body, "email").trim();
        String error = blank(text(body, "first_name")) || blank(text(body, "last_name")) ? "Nome e cognome sono obbligatori"
                : !email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+") ? "Indirizzo e-mail non valido"
                : byEmail(email) != null ? "Questo indirizzo e-mail è già registrato"
                : text(body, "password").length() < 6 ? "La password deve avere almeno 6 caratteri"
                : !(body.has("privacy") && body.get("privacy").getAsBoolean()) ? "Devi accettare l'informativa sulla privacy" : null;
        if (error != null) {
            c.error(422, error);
            return;
        }
        JsonObject user = new JsonObject();
        user.addProperty("id", nextId(users));
        user.addProperty("email", email);
        user.addProperty("password", text(body, "password"));
        user.addProperty("first_name", text(body, "first_name").trim());
        user.addProperty("last_name", text(body, "last_name").trim());
        user.add("subscribed_to_newsletter", body.has("subscribed_to_newsletter") ? body.get("subscribed_to_newsletter") : new JsonPrimitive(0));
        for (String key : ID_LISTS) user.add(key, new JsonArray());
        user.addProperty("authentication_token", newToken());
        users.add(user);
        c.note = "nuovo utente " + user.get("id");
        c.json(200, session(c, user));
    }

    /** Multipart PUT users/me.json with the field names of the app's UserUpdateRequest. */
    private void updateMe(Call c) {
        JsonObject me = caller(c);
        String country = c.field("user[country_id]");
        String password = c.field("user[password]");
        String error = me == null ? "Devi accedere per continuare"
                : country != null && (parseLong(country) == null || find(countries, parseLong(country)) == null) ? "Paese non valido"
                : password != null && !password.isEmpty() && password.length() < 6 ? "La password deve avere almeno 6 caratteri" : null;
        if (error != null) {
            c.error(me == null ? 401 : 422, error);
            return;
        }
        for (String key : USER_TEXT_FIELDS) {
            if (c.field("user[" + key + "]") != null) me.addProperty(key, c.field("user[" + key + "]").trim());
        }
        if (parseLong(c.field("user[birthday]")) != null) me.addProperty("birthday", parseLong(c.field("user[birthday]")));
        if (country != null) me.addProperty("country_id", parseLong(country));
        if (password != null && !password.isEmpty()) me.addProperty("password", password);
        String[][] lists = {{"owned_products", "owned_product_ids"}, {"desired_products", "desired_product_ids"},
                {"owned_product_accessories", "owned_product_accessory_ids"}, {"desired_product_accessories", "desired_product_accessory_ids"}};
        for (String[] list : lists) {
            List<String> ids = c.fields("user[" + list[0] + "][]");
            if (!ids.isEmpty()) me.add(list[1], knownIds(list[0].contains("accessories") ? accessories : products, ids));
        }
        for (String key : new String[]{"avatar", "cover"}) {
            if (c.file("user[" + key + "]") != null) me.addProperty(key, store(c.file("user[" + key + "]")));
        }
        c.note = "profilo di utente " + me.get("id") + (c.field("user[step]") != null ? ", passo " + c.field("user[step]") : "");
        c.json(200, wrap("user", user(c, me, true)));
    }

    /** A user as the app's UserDeserializer reads it; the e-mail only goes to its owner. */
    private JsonObject user(Call c, JsonObject u, boolean own) {
        long id = number(u, "id");
        JsonObject o = new JsonObject();
        for (Map.Entry<String, JsonElement> e : u.entrySet()) {
            if (!HIDDEN.contains(e.getKey())) o.add(e.getKey(), e.getValue().deepCopy());
        }
        if (own) o.add("email", u.get("email"));
        o.add("avatar", image("avatar", c.url(path(u, "avatar", "/images/avatar-" + id + ".png"))));
        o.add("cover", image("cover", c.url(path(u, "cover", "/images/copertina-" + id + ".png"))));
        int count = 0;
        for (JsonObject r : recipes) {
            if (number(r, "user_id") == id) count++;
        }
        o.addProperty("recipes_count", count);
        o.addProperty("liked_recipes_count", u.getAsJsonArray("liked_recipe_ids").size());
        o.addProperty("preferred_recipes_count", u.getAsJsonArray("preferred_recipe_ids").size());
        return o;
    }

    private JsonObject session(Call c, JsonObject user) {
        JsonObject o = wrap("user", user(c, user, true));
        JsonObject meta = new JsonObject();
        meta.add("authentication_token", user.get("authentication_token"));
        o.add("meta", meta);
        return o;
    }

    /** The user named by the X-User-Email / X-User-Token headers, or null. */
    private JsonObject caller(Call c) {
        JsonObject user = byEmail(c.header("X-User-Email"));
        String token = c.header("X-User-Token");
        return user != null && token != null && token.equals(text(user, "authentication_token")) ? user : null;
    }

    private JsonObject byEmail(String email) {
        for (JsonObject user : users) {
            if (email != null && text(user, "email").equalsIgnoreCase(email.trim())) return user;
        }
        return null;
    }

    private void createMobileToken(Call c) {
        JsonObject body = c.json().has("mobile_token") ? c.json().getAsJsonObject("mobile_token") : new JsonObject();
        String value = text(body, "token").trim();
        if (value.isEmpty()) {
            c.error(422, "Il token è obbligatorio");
            return;
        }
        JsonObject token = null;
        for (JsonObject t : mobileTokens) {
            if (text(t, "token").equals(value)) token = t;
        }
        if (token == null) {
            token = new JsonObject();
            token.addProperty("id", ++lastTokenId);
            token.addProperty("token", value);
            mobileTokens.add(token);
        }
        JsonObject me = caller(c);
        token.add("user_id", me == null ? JsonNull.INSTANCE : me.get("id"));
        c.json(200, wrap("mobile_token", token));
    }

    // ---- images and pages

    private void placeholder(Call c, String kind, long id) {
        int index = IMAGE_KINDS.indexOf(kind);
        Color color = Color.getHSBColor(index / 6f, 0.5f, 0.6f + (id % 4) * 0.1f);
        boolean square = kind.equals("avatar");
        c.reply(200, "image/png", TrackingApi.solidImage("png", square ? 128 : 320, square ? 128 : 200, color));
    }

    /** A plain page for the links handed out: recipe url, product and accessory external_url. */
    private void page(Call c, String kind, long id) {
        JsonObject o = find(kind.equals("ricetta") ? recipes : kind.equals("prodotto") ? products : accessories, id);
        if (o == null) {
            c.error(404, "Pagina non trovata");
            return;
        }
        String name = escape(o.has("title") ? text(o, "title") : text(o, "name"));
        StringBuilder html = new StringBuilder("<!DOCTYPE html><html lang=\"it\"><head><meta charset=\"utf-8\"><title>")
                .append(name).append("</title></head><body><h1>").append(name).append("</h1><img src=\"")
                .append(c.url(path(o, "image", "/images/" + kind + "-" + id + ".png"))).append("\" alt=\"\"><p>")
                .append(escape(text(o, "abstract"))).append("</p>");
        if (kind.equals("ricetta")) {
            html.append("<h2>Ingredienti</h2><ul>");
            for (JsonElement e : o.getAsJsonArray("ingredients")) {
                html.append("<li>").append(escape(text(e.getAsJsonObject(), "quantity"))).append(' ')
                        .append(escape(text(find(ingredients, number(e.getAsJsonObject(), "id")), "name"))).append("</li>");
            }
            html.append("</ul><h2>Preparazione</h2><ol>");
            for (JsonElement e : o.getAsJsonArray("recipe_steps")) {
                html.append("<li>").append(text(e.getAsJsonObject(), "description")).append("</li>");
            }
            html.append("</ol>");
        }
        c.reply(200, "text/html; charset=utf-8", html.append("</body></html>").toString().getBytes(StandardCharsets.UTF_8));
    }

    private String store(Call.Part file) {
        uploads.add(file);
        return "/uploads/" + uploads.size() + "/" + (file.filename == null ? "file" : file.filename.replaceAll("[^A-Za-z0-9._-]", "_"));
    }

    // ---- helpers

    private JsonObject catalogueItem(Call c, JsonObject item, String kind) {
        JsonObject o = copy(item);
        o.add("image", image("image", c.url("/images/" + kind + "-" + item.get("id") + ".png")));
        o.addProperty("external_url", c.url("/pagine/" + kind + "/" + item.get("id")));
        return o;
    }

    private static JsonObject paged(Call c, String key, List<JsonObject> items, int size, Function<JsonObject, JsonObject> render) {
        int page = c.page();
        int from = Math.min(items.size(), (page - 1) * size);
        JsonObject o = wrap(key, render(items.subList(from, Math.min(items.size(), from + size)), render));
        JsonObject meta = new JsonObject();
        meta.addProperty("current_page", page);
        meta.addProperty("total_pages", Math.max(1, (items.size() + size - 1) / size));
        o.add("meta", meta);
        return o;
    }

    private static JsonArray render(List<JsonObject> items, Function<JsonObject, JsonObject> render) {
        JsonArray array = new JsonArray();
        for (JsonObject item : items) array.add(render.apply(item));
        return array;
    }

    /** Rails-style grouping of "prefix[key]" fields: a key already in the last item starts a new item. */
    private static List<Map<String, Call.Part>> group(Call c, String prefix) {
        List<Map<String, Call.Part>> items = new ArrayList<>();
        for (Call.Part p : c.parts()) {
            if (!p.name.startsWith(prefix + "[") || !p.name.endsWith("]")) continue;
            String key = p.name.substring(prefix.length() + 1, p.name.length() - 1);
            if (items.isEmpty() || items.get(items.size() - 1).containsKey(key)) items.add(new HashMap<String, Call.Part>());
            items.get(items.size() - 1).put(key, p);
        }
        return items;
    }

    private static JsonArray knownIds(List<JsonObject> catalogue, List<String> values) {
        JsonArray ids = new JsonArray();
        for (Long id : longs(values)) {
            if (find(catalogue, id) != null) ids.add(id);
        }
        return ids;
    }

    private static JsonArray removeId(JsonObject user, String key, long id) {
        JsonArray kept = new JsonArray();
        for (Long each : longs(user.getAsJsonArray(key))) {
            if (each != id) kept.add(each);
        }
        user.add(key, kept);
        return kept;
    }

    private static List<JsonObject> newestFirst(List<JsonObject> items) {
        List<JsonObject> sorted = new ArrayList<>(items);
        sorted.sort((a, b) -> Long.compare(number(b, "id"), number(a, "id")));
        return sorted;
    }

    private static JsonObject find(List<JsonObject> items, Long id) {
        for (JsonObject item : items) {
            if (id != null && id.equals(number(item, "id"))) return item;
        }
        return null;
    }

    private static long nextId(List<JsonObject> items) {
        long max = 0;
        for (JsonObject item : items) max = Math.max(max, number(item, "id"));
        return max + 1;
    }

    private static List<JsonObject> list(JsonObject seed, String key) {
        List<JsonObject> items = new ArrayList<>();
        for (JsonElement e : seed.getAsJsonArray(key)) items.add(e.getAsJsonObject());
        return items;
    }

    private static JsonObject wrap(String key, JsonElement value) {
        JsonObject o = new JsonObject();
        o.add(key, value);
        return o;
    }

    /** The nested image shape the app reads: {"image": {"url": ...}} (or "avatar" / "cover"). */
    private static JsonObject image(String key, String url) {
        JsonObject inner = new JsonObject();
        inner.addProperty("url", url);
        return wrap(key, inner);
    }

    private JsonObject copy(JsonObject o) {
        return o.deepCopy();
    }

    private static String path(JsonObject o, String key, String fallback) {
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : fallback;
    }

    private static String text(JsonObject o, String key) {
        return o != null && o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : "";
    }

    private static Long number(JsonObject o, String key) {
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsLong() : null;
    }

    private static Set<Long> longs(Iterable<?> values) {
        Set<Long> result = new LinkedHashSet<>();
        if (values == null) return result;
        for (Object v : values) {
            Long n = parseLong(v instanceof JsonElement ? ((JsonElement) v).getAsString() : String.valueOf(v));
            if (n != null) result.add(n);
        }
        return result;
    }

    private static Long parseLong(String s) {
        try {
            return s == null ? null : Long.valueOf(s.trim());
        } catch (NumberFormatException e) {
            return null;
        }
    }

    private static boolean blank(String s) {
        return s == null || s.trim().isEmpty();
    }

    private static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    private static Matcher match(String route, String regex) {
        Matcher m = Pattern.compile(regex).matcher(route);
        return m.matches() ? m : null;
    }

    private String newToken() {
        return String.format("%032x", new BigInteger(128, random));
    }
}

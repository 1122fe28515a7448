// Replacement for the app's job-portal backend: the /apps/candidates/NAME endpoints, working on the
// in-memory state that Backend loads from stubs/seed.json.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

import static backend.Backend.failure;
import static backend.Backend.success;

class Endpoints {
    private static final String[] USER_FIELDS = {"user_id", "token", "first_name", "last_name", "email_address", "profile_image", "gender", "location"};
    private static final String[] PROFILE_FIELDS = {"about_me", "contact", "pre_location", "total_exp", "exp_salary"};

    static JsonObject call(String name, Backend.Request request) {
        switch (name) {
            case "login":
                return login(request);
            case "registration":
                return registration(request);
            case "forgotpassword":
                return findByEmail(request.get("email_address")) == null
                        ? failure("No account found for this email address")
                        : success("Password reset instructions have been sent to " + request.get("email_address"), null);
        }
        JsonObject user = null;
        if (!request.token.isEmpty()) {
            String userId = Backend.tokens.get(request.token);
            if (userId == null) {
                return failure(Backend.TOKEN_IS_INVALID);
            }
            user = Backend.users.get(userId);
        }
        // What a guest may ask for; everything else needs a signed-in user.
        switch (name) {
            case "homescreen":
                return homescreen(request, user);
            case "jobdetail":
                return jobDetail(request, user);
            case "getcategorylist":
                return success("Categories", Backend.seed.get("categories"));
            case "getmembershipplans":
                return plans(user);
            case "contactUs":
                return contactUs(request);
        }
        if (user == null) {
            return failure(Backend.TOKEN_IS_INVALID);
        }
        switch (name) {
            case "savejob":
                return saveJob(request, user);
            case "applyforjob":
                return applyForJob(request, user);
            case "getapplyjoblist":
                return appliedJobs(user);
            case "viewprofile":
                return success("Profile", profile(user));
            case "editprofile":
                return editProfile(request, user);
            case "changeprofilepic":
                return changePicture(request, user);
            case "savecvdocument":
                return saveDocument(request, user);
            case "generatecv":
                return generateCv(user);
            case "getcourselist":
                return success("Courses", Backend.seed.get("courses"));
            case "addEducation":
            case "editEducation":
                return saveEducation(request, user, name.equals("editEducation"));
            case "deleteEducation":
                return remove(user, "educations", request.get("id"), "Education deleted successfully", "Education not found");
            case "addExperience":
            case "editExperience":
                return saveExperience(request, user, name.equals("editExperience"));
            case "deleteExperience":
                return remove(user, "experience", request.get("id"), "Experience deleted successfully", "Experience not found");
            case "getskillslist":
                return success("Skills", Backend.seed.get("skills"));
            case "updateSkills":
                return updateSkills(request, user);
            case "savecoverletter":
                return saveCoverLetter(request, user);
            case "getDesignationList":
                return success("Designations", Backend.seed.get("designations"));
            case "saveAlert":
            case "updateAlert":
                return saveAlert(request, user, name.equals("updateAlert"));
            case "getalertlist":
                return alerts(user);
            case "changepassword":
                return changePassword(request, user);
            default:
                return failure("Unknown request " + name);
        }
    }

    // ---- Accounts ----

    private static JsonObject findByEmail(String email) {
        for (JsonObject user : Backend.users.values()) {
            if (user.get("email_address").getAsString().equalsIgnoreCase(email)) {
                return user;
            }
        }
        return null;
    }

    private static JsonObject login(Backend.Request request) {
        JsonObject user = findByEmail(request.get("email_address"));
        if (user == null || !user.get("password").getAsString().equals(request.get("password"))) {
            return failure("Invalid email address or password");
        }
        String token = UUID.randomUUID().toString();
        Backend.tokens.put(token, user.get("user_id").getAsString());
        user.addProperty("token", token);
        return success("Logged in successfully", copy(user, USER_FIELDS));
    }

    private static JsonObject registration(Backend.Request request) {
        String email = request.get("email_address");
        if (email.isEmpty() || request.get("password").isEmpty() || request.get("first_name").isEmpty()) {
            return failure("Please fill in your name, email address and password");
        }
        if (findByEmail(email) != null) {
            return failure("This email address is already registered");
        }
        JsonObject user = new JsonObject();
        String id = Backend.newId();
        user.addProperty("user_id", id);
        for (String field : new String[]{"first_name", "last_name", "email_address", "password"}) {
            user.addProperty(field, request.get(field));
        }
        for (String field : new String[]{"gender", "location", "profile_image", "about_me", "contact", "pre_location", "total_exp", "exp_salary"}) {
            user.addProperty(field, "");
        }
        user.addProperty("plan_id", "1");
        for (String list : new String[]{"skills", "educations", "experience", "coverletter", "certificates", "alerts", "saved", "applied"}) {
            user.add(list, new JsonArray());
        }
        Backend.users.put(id, user);
        return success("Registration successful. Please log in.", null);
    }

    private static JsonObject changePassword(Backend.Request request, JsonObject user) {
        if (!user.get("password").getAsString().equals(request.get("old_password"))) {
            return failure("Old password is incorrect");
        }
        if (request.get("new_password").length() < 6) {
            return failure("The new password needs at least 6 characters");
        }
        user.addProperty("password", request.get("new_password"));
        return success("Password changed successfully", null);
    }

    private static JsonObject contactUs(Backend.Request request) {
        JsonObject message = new JsonObject();
        for (String field : new String[]{"name", "email", "subject", "message"}) {
            if (request.get(field).isEmpty()) {
                return failure("Please fill in the " + field);
            }
            message.addProperty(field, request.get(field));
        }
        Backend.contactMessages.add(message);
        return success("Thank you for contacting us. We will get back to you soon.", null);
    }

    private static JsonObject plans(JsonObject user) {
        JsonArray plans = new JsonArray();
        for (JsonElement plan : Backend.seed.getAsJsonArray("plans")) {
            JsonObject copy = plan.getAsJsonObject().deepCopy();
            boolean active = user != null && user.get("plan_id").getAsString().equals(copy.get("id").getAsString());
            copy.addProperty("is_active", active ? "1" : "0");
            plans.add(copy);
        }
        return success("Membership plans", plans);
    }

    // ---- Jobs ----

    private static JsonObject job(String id) {
        for (JsonObject job : Backend.jobs) {
            if (job.get("id").getAsString().equals(id)) {
                return job;
            }
        }
        return null;
    }

    private static JsonObject listed(JsonObject job) {
        return copy(job, new String[]{"id", "title", "company_name", "logo", "profile_image", "date", "location"});
    }

    private static boolean contains(String text, String part) {
        return text.toLowerCase(Locale.US).contains(part.toLowerCase(Locale.US));
    }

    private static boolean hasSkill(JsonObject job, String skill) {
        for (JsonElement s : job.getAsJsonArray("skills")) {
            if (s.getAsString().equalsIgnoreCase(skill.trim())) {
                return true;
            }
        }
        return false;
    }

    /** A range filter "min-max" holds value when min <= value <= max. */
    private static boolean inRange(String range, int low, int high) {
        String[] bounds = range.split("-");
        return low <= Integer.parseInt(bounds[1].trim()) && high >= Integer.parseInt(bounds[0].trim());
    }

    private static boolean matches(JsonObject job, Backend.Request request) {
        String keyword = request.get("keyword");
        if (!keyword.isEmpty() && !(contains(job.get("title").getAsString(), keyword) || contains(job.get("company_name").getAsString(), keyword)
                || contains(job.get("designation").getAsString(), keyword) || contains(job.get("description").getAsString(), keyword) || hasSkill(job, keyword))) {
            return false;
        }
        int minExp = job.get("min_exp").getAsInt();
        return (request.get("category_id").isEmpty() || job.get("category_id").getAsString().equals(request.get("category_id")))
                && (request.get("location").isEmpty() || contains(job.get("location").getAsString(), request.get("location")))
                && (request.get("exp").isEmpty() || inRange(request.get("exp"), minExp, minExp))
                && (request.get("salary").isEmpty() || inRange(request.get("salary"), job.get("salary_min").getAsInt(), job.get("salary_max").getAsInt()))
                && (request.get("skill").isEmpty() || hasSkill(job, request.get("skill")))
                && (request.get("designation").isEmpty() || contains(job.get("designation").getAsString(), request.get("designation")))
                && (request.get("work_type").isEmpty() || job.get("job_type").getAsString().equalsIgnoreCase(request.get("work_type")));
    }

    /** Jobs newest first; new_jobs narrowed by the filters, recommended_jobs by the user's skills. */
    private static JsonObject homescreen(Backend.Request request, JsonObject user) {
        List<JsonObject> sorted = new ArrayList<>(Backend.jobs);
        sorted.sort((a, b) -> a.get("posted_days_ago").getAsInt() - b.get("posted_days_ago").getAsInt());
        JsonArray newJobs = new JsonArray();
        JsonArray recommended = new JsonArray();
        for (JsonObject job : sorted) {
            if (matches(job, request)) {
                newJobs.add(listed(job));
            }
            if (user != null) {
                for (JsonElement skill : user.getAsJsonArray("skills")) {
                    if (hasSkill(job, skill.getAsString())) {
                        recommended.add(listed(job));
                        break;
                    }
                }
            }
        }
        JsonObject data = new JsonObject();
        data.add("new_jobs", newJobs);
        data.add("recommended_jobs", recommended);
        return success("Jobs", data);
    }

    private static boolean listHas(JsonObject user, String list, String key, String id) {
        for (JsonElement item : user.getAsJsonArray(list)) {
            if (item.getAsJsonObject().get(key).getAsString().equals(id)) {
                return true;
            }
        }
        return false;
    }

    private static JsonObject jobDetail(Backend.Request request, JsonObject user) {
        JsonObject job = job(request.get("id"));
        if (job == null) {
            return failure("Job not found");
        }
        job.addProperty("view_count", job.get("view_count").getAsInt() + 1);
        JsonObject data = copy(job, new String[]{"id", "title", "view_count", "company_name", "location", "designation", "experience",
                "salary", "job_type", "description", "website", "contact_number", "contact_name", "company_profile", "url", "profile_image", "logo"});
        data.addProperty("posted_date", job.get("date").getAsString());
        for (JsonElement category : Backend.seed.getAsJsonArray("categories")) {
            if (category.getAsJsonObject().get("id").equals(job.get("category_id"))) {
                data.add("category", category.getAsJsonObject().get("name"));
            }
        }
        JsonArray skills = new JsonArray();
        for (JsonElement skill : job.getAsJsonArray("skills")) {
            JsonObject s = new JsonObject();
            s.add("name", skill);
            skills.add(s);
        }
        data.add("skills_array", skills);
        data.add("coverletter", user == null ? new JsonArray() : user.getAsJsonArray("coverletter"));
        data.addProperty("is_applied", user != null && listHas(user, "applied", "job_id", request.get("id")) ? "1" : "0");
        data.addProperty("is_saved", user != null && listHas(user, "saved", "job_id", request.get("id")) ? "1" : "0");
        return success("Job detail", data);
    }

    private static JsonObject saveJob(Backend.Request request, JsonObject user) {
        String id = request.get("id");
        if (job(id) == null) {
            return failure("Job not found");
        }
        if (listHas(user, "saved", "job_id", id)) {
            return failure("This job is already saved");
        }
        JsonObject saved = new JsonObject();
        saved.addProperty("job_id", id);
        user.getAsJsonArray("saved").add(saved);
        return success("Job saved successfully", null);
    }

    private static JsonObject applyForJob(Backend.Request request, JsonObject user) {
        String id = request.get("jobid");
        if (job(id) == null) {
            return failure("Job not found");
        }
        if (listHas(user, "applied", "job_id", id)) {
            return failure("You have already applied for this job");
        }
        if (!listHas(user, "coverletter", "id", request.get("cover_letter"))) {
            return failure("Please select a cover letter");
        }
        JsonObject applied = new JsonObject();
        applied.addProperty("job_id", id);
        applied.addProperty("cover_letter", request.get("cover_letter"));
        applied.addProperty("date", Backend.formatDate(new Date()));
        user.getAsJsonArray("applied").add(applied);
        return success("You have applied for this job successfully", null);
    }

    /** Newest application first. */
    private static JsonObject appliedJobs(JsonObject user) {
        JsonArray list = new JsonArray();
        for (JsonElement item : user.getAsJsonArray("applied")) {
            JsonObject job = job(item.getAsJsonObject().get("job_id").getAsString());
            JsonObject row = copy(job, new String[]{"title", "company_name", "logo", "profile_image", "location"});
            row.add("job_id", job.get("id"));
            row.add("date", item.getAsJsonObject().get("date"));
            list.add(row);
        }
        JsonArray newestFirst = new JsonArray();
        for (int i = list.size() - 1; i >= 0; i--) {
            newestFirst.add(list.get(i));
        }
        return success("Applied jobs", newestFirst);
    }

    // ---- Profile ----

    private static JsonObject profile(JsonObject user) {
        JsonObject data = copy(user, USER_FIELDS);
        for (String field : PROFILE_FIELDS) {
            data.add(field, user.get(field));
        }
        JsonArray educations = new JsonArray();
        for (JsonElement item : user.getAsJsonArray("educations")) {
            JsonObject education = item.getAsJsonObject();
            JsonObject row = copy(education, new String[]{"id", "course_id", "specialization_id", "university", "passed_in"});
            row.addProperty("course_name", "");
            row.addProperty("specialization", "");
            for (JsonElement course : Backend.seed.getAsJsonArray("courses")) {
                if (course.getAsJsonObject().get("id").equals(education.get("course_id"))) {
                    row.add("course_name", course.getAsJsonObject().get("name"));
                    for (JsonElement special : course.getAsJsonObject().getAsJsonArray("specialization")) {
                        if (special.getAsJsonObject().get("id").equals(education.get("specialization_id"))) {
                            row.add("specialization", special.getAsJsonObject().get("name"));
                        }
                    }
                }
            }
            educations.add(row);
        }
        data.add("educations", educations);
        JsonArray experience = new JsonArray();
        for (JsonElement item : user.getAsJsonArray("experience")) {
            JsonObject entry = item.getAsJsonObject();
            JsonObject row = copy(entry, new String[]{"id", "industry", "functional_area", "role", "company_name", "designation", "job_profile"});
            row.add("duration_from", duration(entry.get("from_month").getAsInt(), entry.get("from_year").getAsString()));
            row.add("duration_to", duration(entry.get("to_month").getAsInt(), entry.get("to_year").getAsString()));
            experience.add(row);
        }
        data.add("experience", experience);
        data.add("skills", user.get("skills"));
        data.add("certificates", user.get("certificates"));
        data.add("coverletter", user.get("coverletter"));
        return data;
    }

    private static JsonObject duration(int month, String year) {
        JsonObject duration = new JsonObject();
        duration.addProperty("month", Backend.monthName(month));
        duration.addProperty("year", year);
        return duration;
    }

    private static JsonObject editProfile(Backend.Request request, JsonObject user) {
        if (request.get("first_name").isEmpty() || request.get("email_address").isEmpty()) {
            return failure("Please fill in your name and email address");
        }
        JsonObject other = findByEmail(request.get("email_address"));
        if (other != null && other != user) {
            return failure("This email address is already registered");
        }
        for (String field : new String[]{"first_name", "last_name", "gender", "email_address", "location", "contact", "pre_location", "total_exp", "about_me"}) {
            user.addProperty(field, request.get(field));
        }
        // The expected salary is kept as "currency amount"; the app edits only the amount.
        String salary = request.get("exp_salary");
        String old = user.get("exp_salary").getAsString();
        String currency = old.contains(" ") ? old.substring(0, old.indexOf(' ')) : "INR";
        user.addProperty("exp_salary", salary.isEmpty() || salary.contains(" ") ? salary : currency + " " + salary);
        return success("Profile updated successfully", null);
    }

    private static JsonObject changePicture(Backend.Request request, JsonObject user) {
        Backend.Upload image = request.uploads.get("image");
        if (image == null || image.content.length == 0) {
            return failure("Please choose an image");
        }
        String name = "user_" + user.get("user_id").getAsString() + ".jpg";
        Backend.files.put("user/full/" + name, image.content);
        user.addProperty("profile_image", name);
        JsonObject data = new JsonObject();
        data.addProperty("profile_image", name);
        return success("Profile picture updated successfully", data);
    }

    /** A file part adds a document; jsonData with an id removes that document. */
    private static JsonObject saveDocument(Backend.Request request, JsonObject user) {
        Backend.Upload upload = request.uploads.get("image");
        JsonArray certificates = user.getAsJsonArray("certificates");
        if (upload == null) {
            for (int i = 0; i < certificates.size(); i++) {
                JsonObject certificate = certificates.get(i).getAsJsonObject();
                if (certificate.get("id").getAsString().equals(request.get("id"))) {
                    certificates.remove(i);
                    Backend.files.remove("certificates/" + certificate.get("document").getAsString());
                    return success("Document deleted successfully", null);
                }
            }
            return failure("Document not found");
        }
        String id = Backend.newId();
        String extension = upload.fileName.contains(".") ? upload.fileName.substring(upload.fileName.lastIndexOf('.')) : "";
        JsonObject certificate = new JsonObject();
        certificate.addProperty("id", id);
        certificate.addProperty("document", "document_" + id + extension);
        certificate.addProperty("type", upload.type.startsWith("image/") ? "image" : "document");
        Backend.files.put("certificates/document_" + id + extension, upload.content);
        certificates.add(certificate);
        return success("Document uploaded successfully", certificate);
    }

    /** Writes the CV as text from the stored profile and keeps it under files/cv/. */
    private static JsonObject generateCv(JsonObject user) {
        JsonObject profile = profile(user);
        StringBuilder cv = new StringBuilder();
        cv.append(profile.get("first_name").getAsString()).append(' ').append(profile.get("last_name").getAsString()).append('\n')
                .append(profile.get("email_address").getAsString()).append("  ").append(profile.get("contact").getAsString()).append("\n\n")
                .append(profile.get("about_me").getAsString()).append("\n\nEducation\n");
        for (JsonElement item : profile.getAsJsonArray("educations")) {
            JsonObject e = item.getAsJsonObject();
            cv.append("- ").append(e.get("course_name").getAsString()).append(", ").append(e.get("university").getAsString())
                    .append(", ").append(e.get("passed_in").getAsString()).append('\n');
        }
        cv.append("\nExperience\n");
        for (JsonElement item : profile.getAsJsonArray("experience")) {
            JsonObject e = item.getAsJsonObject();
            JsonObject from = e.getAsJsonObject("duration_from"), to = e.getAsJsonObject("duration_to");
            cv.append("- ").append(e.get("designation").getAsString()).append(", ").append(e.get("company_name").getAsString())
                    .append(", ").append(from.get("month").getAsString()).append(' ').append(from.get("year").getAsString())
                    .append(" - ").append(to.get("month").getAsString()).append(' ').append(to.get("year").getAsString()).append('\n');
        }
        cv.append("\nSkills: ").append(String.join(", ", strings(profile.getAsJsonArray("skills")))).append('\n');
        String name = "cv_" + user.get("user_id").getAsString() + ".txt";
        Backend.files.put("cv/" + name, cv.toString().getBytes(StandardCharsets.UTF_8));
        JsonObject data = new JsonObject();
        data.addProperty("cv", name);
        return success("Your CV has been generated", data);
    }

    private static List<String> strings(JsonArray array) {
        List<String> list = new ArrayList<>();
        for (JsonElement item : array) {
            list.add(item.getAsString());
        }
        return list;
    }

    private static JsonObject course(String id) {
        for (JsonElement course : Backend.seed.getAsJsonArray("courses")) {
            if (course.getAsJsonObject().get("id").getAsString().equals(id)) {
                return course.getAsJsonObject();
            }
        }
        return null;
    }

    private static JsonObject item(JsonObject user, String list, String id) {
        for (JsonElement item : user.getAsJsonArray(list)) {
            if (item.getAsJsonObject().get("id").getAsString().equals(id)) {
                return item.getAsJsonObject();
            }
        }
        return null;
    }

    private static JsonObject saveEducation(Backend.Request request, JsonObject user, boolean edit) {
        JsonObject education = edit ? item(user, "educations", request.get("id")) : new JsonObject();
        if (education == null) {
            return failure("Education not found");
        }
        JsonObject course = course(request.get("course_id"));
        if (course == null) {
            return failure("Please select a valid course");
        }
        boolean known = request.get("specialization_id").isEmpty() && course.getAsJsonArray("specialization").size() == 0;
        for (JsonElement special : course.getAsJsonArray("specialization")) {
            known |= special.getAsJsonObject().get("id").getAsString().equals(request.get("specialization_id"));
        }
        if (!known) {
            return failure("Please select a specialization of this course");
        }
        if (request.get("university").isEmpty() || !request.get("year").matches("\\d{4}")) {
            return failure("Please fill in the university and the passing year");
        }
        education.addProperty("course_id", request.get("course_id"));
        education.addProperty("specialization_id", request.get("specialization_id"));
        education.addProperty("university", request.get("university"));
        education.addProperty("passed_in", request.get("year"));
        if (!edit) {
            education.addProperty("id", Backend.newId());
            user.getAsJsonArray("educations").add(education);
        }
        return success(edit ? "Education updated successfully" : "Education added successfully", null);
    }

    private static JsonObject saveExperience(Backend.Request request, JsonObject user, boolean edit) {
        JsonObject entry = edit ? item(user, "experience", request.get("id")) : new JsonObject();
        if (entry == null) {
            return failure("Experience not found");
        }
        int fromMonth, toMonth, fromYear, toYear;
        try {
            fromMonth = Integer.parseInt(request.get("from_month"));
            toMonth = Integer.parseInt(request.get("to_month"));
            fromYear = Integer.parseInt(request.get("from_year"));
            toYear = Integer.parseInt(request.get("to_year"));
        } catch (NumberFormatException e) {
            return failure("Please select the start and end dates");
        }
        if (fromMonth < 1 || fromMonth > 12 || toMonth < 1 || toMonth > 12 || fromYear * 12 + fromMonth > toYear * 12 + toMonth) {
            return failure("The end date cannot be before the start date");
        }
        for (String field : new String[]{"industry", "functional_area", "role", "company_name", "designation", "job_profile"}) {
            entry.addProperty(field, request.get(field));
        }
        entry.addProperty("from_month", fromMonth);
        entry.addProperty("from_year", String.valueOf(fromYear));
        entry.addProperty("to_month", toMonth);
        entry.addProperty("to_year", String.valueOf(toYear));
        if (!edit) {
            entry.addProperty("id", Backend.newId());
            user.getAsJsonArray("experience").add(entry);
        }
        return success(edit ? "Experience updated successfully" : "Experience added successfully", null);
    }

    private static JsonObject remove(JsonObject user, String list, String id, String done, String missing) {
        JsonObject item = item(user, list, id);
        if (item == null) {
            return failure(missing);
        }
        user.getAsJsonArray(list).remove(item);
        return success(done, null);
    }

    private static JsonObject updateSkills(Backend.Request request, JsonObject user) {
        JsonArray skills = new JsonArray();
        for (String skill : request.get("skills").split(",")) {
            if (!skill.trim().isEmpty()) {
                skills.add(skill.trim());
            }
        }
        user.add("skills", skills);
        return success("Skills updated successfully", null);
    }

    /** id "" adds a letter, an id with a title changes it, an id alone deletes it. */
    private static JsonObject saveCoverLetter(Backend.Request request, JsonObject user) {
        String id = request.get("id");
        if (!request.json.has("title")) {
            return remove(user, "coverletter", id, "Cover letter deleted successfully", "Cover letter not found");
        }
        if (request.get("title").isEmpty() || request.get("description").isEmpty()) {
            return failure("Please fill in the title and the letter");
        }
        JsonObject letter = id.isEmpty() ? new JsonObject() : item(user, "coverletter", id);
        if (letter == null) {
            return failure("Cover letter not found");
        }
        letter.addProperty("title", request.get("title"));
        letter.addProperty("description", request.get("description"));
        if (id.isEmpty()) {
            letter.addProperty("id", Backend.newId());
            user.getAsJsonArray("coverletter").add(letter);
            return success("Cover letter added successfully", null);
        }
        return success("Cover letter updated successfully", null);
    }

    private static JsonObject designation(String id) {
        for (JsonElement designation : Backend.seed.getAsJsonArray("designations")) {
            if (designation.getAsJsonObject().get("id").getAsString().equals(id)) {
                return designation.getAsJsonObject();
            }
        }
        return null;
    }

    private static JsonObject saveAlert(Backend.Request request, JsonObject user, boolean edit) {
        JsonObject alert = edit ? item(user, "alerts", request.get("id")) : new JsonObject();
        if (alert == null) {
            return failure("Job alert not found");
        }
        if (request.get("location").isEmpty() || designation(request.get("designation")) == null) {
            return failure("Please enter a location and select a designation");
        }
        alert.addProperty("location", request.get("location"));
        alert.addProperty("designation", request.get("designation"));
        if (!edit) {
            alert.addProperty("id", Backend.newId());
            user.getAsJsonArray("alerts").add(alert);
        }
        return success(edit ? "Job alert updated successfully" : "Job alert saved successfully", null);
    }

    private static JsonObject alerts(JsonObject user) {
        JsonArray list = new JsonArray();
        for (JsonElement item : user.getAsJsonArray("alerts")) {
            JsonObject row = item.getAsJsonObject().deepCopy();
            row.add("name", designation(row.get("designation").getAsString()).get("name"));
            list.add(row);
        }
        return success("Job alerts", list);
    }

    private static JsonObject copy(JsonObject from, String[] fields) {
        JsonObject to = new JsonObject();
        for (String field : fields) {
            to.add(field, from.has(field) ? from.get(field) : new JsonPrimitive(""));
        }
        return to;
    }
}

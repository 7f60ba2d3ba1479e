package ie.jallavex.freelance.SDK.Models.Requests;

import java.util.Date;

/**
 * Body for updating a call. It has setters only; Gson leaves out fields not set.
 */
public class UpdateCallRequest {

    private String description;
    private String location;
    private Date startDate;
    private Date endDate;

    public void setDescription(String description) {
        this.description = description;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public void setStartDate(Date startDate) {
        this.startDate = startDate;
    }

    public void setEndDate(Date endDate) {
        this.endDate = endDate;
    }
}

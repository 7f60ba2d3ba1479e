package ie.jallavex.freelance.SDK.Models.Requests;

import java.util.Date;

/**
 * Input for creating a call. It has setters only.
 */
public class CreateCallRequest {

    private Date endDate;
    private String title;
    private String description;
    private String location;
    private Integer role;
    private Integer production;
    private Date startDate;

    public void setEndDate(Date endDate) {
        this.endDate = endDate;
    }

    public void setProduction(Integer production) {
        this.production = production;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public void setRole(Integer role) {
        this.role = role;
    }

    public void setStartDate(Date startDate) {
        this.startDate = startDate;
    }

    /**
     * Ensure that all required information has been saved on the object.
     * @return true if all information is stored, false otherwise
     */
    public boolean hasAllInformation(){
        // Text fields fail when null or empty. Role, production and both dates must be non-null.
        return title != null && !"".equals(title) && description != null && !"".equals(description)
                && location != null && !"".equals(location) && role != null && production != null
                && startDate != null && endDate != null;
    }
}

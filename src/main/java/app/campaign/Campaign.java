package app.campaign;

/**
 * Immutable campaign record parsed from the fetched JSON. The id and subTitle may be null, and
 * endDate is a yyyy-MM-dd string that CampaignLoader.filterCampaign parses later.
 */
public final class Campaign {

  /** The image URL. */
  public final String imageUrl;

  /** The title. */
  public final String title;

  /** The sub title. */
  public final String subTitle;

  /** The link. */
  public final String link;

  /** Expiration date of the campaign. */
  public final String endDate;

  /** The campaign id. */
  public final String id;

  /** Engagement min for the campaign to be displayed. */
  public final int engagementMin;

  /**
   * Constructs a new campaign message object.
   *
   * @param id             the id
   * @param imageUrl       The URL pointing to the image to display
   * @param title          The title
   * @param subTitle       The sub title. May be {@code null}
   * @param link           The URL link
   * @param endDate        Expiration date of the campaign
   * @param engagementMin  Engagement min for the campaign to be displayed.
   */
  public Campaign(String id,
                  String imageUrl,
                  String title,
                  String subTitle,
                  String link,
                  String endDate,
                  int engagementMin) {
    this.imageUrl = imageUrl;
    this.title = title;
    this.subTitle = subTitle;
    this.link = link;
    this.endDate = endDate;
    this.id = id;
    this.engagementMin = engagementMin;
  }

  /**
   * Debug text only. engagementMin is printed inside quotes even though it is an int.
   */
  @Override
  public final String toString() {
    return "Campaign{"
        + "id='" + this.id + '\''
        + ", imageUrl='" + this.imageUrl + '\''
        + ", title='" + this.title + '\''
        + ", subTitle='" + this.subTitle + '\''
        + ", link='" + this.link + '\''
        + ", endDate='" + this.endDate + '\''
        + ", engagementMin='" + this.engagementMin + '\''
        + '}';
  }

}

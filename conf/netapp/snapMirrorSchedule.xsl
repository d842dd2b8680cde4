<?xml version="1.0" encoding="UTF-8"?>
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
<xsl:output method="text"/>
<!-- snapmirror-list-schedule destination-location=L: the schedule, minute hour day-of-month day-of-week -->
<xsl:template match="/">
<xsl:for-each select="results/snapmirror-schedules/snapmirror-schedule-info">
<xsl:value-of select="concat(minutes, ' ', hours, ' ', days-of-month, ' ', days-of-week)"/>
</xsl:for-each>
</xsl:template>
</xsl:stylesheet>

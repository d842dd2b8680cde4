<?xml version="1.0" encoding="UTF-8"?>
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
<xsl:output method="text"/>
<!-- snapvault-primary-snapshot-schedule-list-info: schedule=<schedule>,<retention> -->
<xsl:template match="/">
<xsl:for-each select="results/snapshot-schedules/snapvault-primary-snapshot-schedule-info">
<xsl:text>schedule=</xsl:text><xsl:value-of select="schedule-name"/>,<xsl:value-of select="retention-count"/>
</xsl:for-each>
</xsl:template>
</xsl:stylesheet>

<?xml version="1.0" encoding="UTF-8"?>
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
<xsl:output method="text"/>
<!-- perf-object-instance-list-info-iter: UUID=<uuid> for each instance -->
<xsl:template match="/">
<xsl:for-each select="results/attributes-list/instance-info"><xsl:text>UUID=</xsl:text><xsl:value-of select="uuid"/></xsl:for-each>
</xsl:template>
</xsl:stylesheet>

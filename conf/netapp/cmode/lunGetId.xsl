<?xml version="1.0" encoding="UTF-8"?>
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
<xsl:output method="text"/>
<!-- lun-get-iter: lunId=<vserver>###<volume>, once for each volume that holds LUNs -->
<xsl:template match="/">
<xsl:for-each select="results/attributes-list/lun-info">
<xsl:variable name="volume" select="volume"/><xsl:variable name="vserver" select="vserver"/>
<xsl:if test="not(preceding-sibling::lun-info[volume = $volume and vserver = $vserver])"><xsl:text>lunId=</xsl:text><xsl:value-of select="vserver"/>###<xsl:value-of select="volume"/></xsl:if>
</xsl:for-each>
</xsl:template>
</xsl:stylesheet>

<?xml version="1.0" encoding="UTF-8"?>
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
<xsl:output method="text"/>
<!-- system-get-node-info-iter: the cluster's system record -->
<xsl:param name="system"/>
<xsl:param name="mode"/>
<xsl:param name="version"/>
<xsl:template match="/">R:naSystem#<xsl:value-of select="$system"/>
a:name=<xsl:value-of select="$system"/>
a:mode=<xsl:value-of select="$mode"/>
a:version=<xsl:value-of select="$version"/>
a:nodeCount=<xsl:value-of select="count(results/attributes-list/system-info)"/>
a:nodes=<xsl:for-each select="results/attributes-list/system-info"><xsl:if test="position() > 1">,</xsl:if><xsl:value-of select="system-name"/></xsl:for-each>
a:models=<xsl:for-each select="results/attributes-list/system-info"><xsl:if test="position() > 1">,</xsl:if><xsl:value-of select="system-model"/></xsl:for-each>
a:serialNumbers=<xsl:for-each select="results/attributes-list/system-info"><xsl:if test="position() > 1">,</xsl:if><xsl:value-of select="system-serial-number"/></xsl:for-each><xsl:text>&#10;</xsl:text></xsl:template>
</xsl:stylesheet>

<?xml version="1.0" encoding="UTF-8"?>
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
<xsl:output method="text"/>
<!-- nfs-exportfs-list-rules (in vFiler V): one record per export -->
<xsl:param name="system"/>
<xsl:param name="vfiler"/>
<xsl:template name="hosts"><xsl:param name="list"/>
<xsl:for-each select="$list/exports-hostname-info"><xsl:if test="position() > 1">,</xsl:if><xsl:choose><xsl:when test="all-hosts = 'true'">all-hosts</xsl:when><xsl:otherwise><xsl:value-of select="name"/></xsl:otherwise></xsl:choose></xsl:for-each>
</xsl:template>
<xsl:template match="/">
<xsl:for-each select="results/rules/exports-rule-info">R:naNfsExport#<xsl:value-of select="$system"/>^<xsl:value-of select="$vfiler"/>-<xsl:value-of select="pathname"/>
a:pathname=<xsl:value-of select="pathname"/>
a:readWrite=<xsl:call-template name="hosts"><xsl:with-param name="list" select="read-write"/></xsl:call-template>
a:readOnly=<xsl:call-template name="hosts"><xsl:with-param name="list" select="read-only"/></xsl:call-template>
a:root=<xsl:call-template name="hosts"><xsl:with-param name="list" select="root"/></xsl:call-template>
a:securityFlavor=<xsl:value-of select="sec-flavor/sec-flavor-info/flavor"/>
r:naVFiler#<xsl:value-of select="$system"/>^<xsl:value-of select="$vfiler"/>
r:naVolume#<xsl:value-of select="$system"/>^<xsl:value-of select="substring-before(concat(substring-after(pathname, '/vol/'), '/'), '/')"/><xsl:text>&#10;</xsl:text></xsl:for-each>
</xsl:template>
</xsl:stylesheet>
